/*
 * Robolectric tests of the voting flow. A signed-in student opens a question, picks an answer and
 * votes, and both the server and the app's SQLite cache must record it. Helpers read the cached
 * Answer table straight from the std_mng.db file and render each answer row as two characters, so
 * a whole list compares as one string. The second test goes offline after the cache is filled and
 * checks that the answers still show, disabled, with no further request to the voting API.
 */
package com.lanmedex.fajr.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.RadioButton;

import com.lanmedex.fajr.R;
import com.lanmedex.fajr.School;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class AnswerActivityTest {

    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        server = School.server();
    }

    /** The cached answers, as "ID Checked". */
    private static List<String> cachedAnswers() {
        // Opens the app's database file directly rather than through Room, and closes it
        // afterwards. Ordering by ID keeps the result stable: four answers with the second checked
        // read 101 0, 102 1, 103 0, 104 0.
        List<String> answers = new ArrayList<>();
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("std_mng.db", 0, null);
        try (Cursor c = db.rawQuery("SELECT ID, Checked FROM Answer ORDER BY ID", null)) {
            while (c.moveToNext()) {
                answers.add(c.getString(0) + " " + c.getString(1));
            }
        } finally {
            db.close();
        }
        return answers;
    }

    /** Whether each answer row is checked, and whether it can be chosen. */
    private static String checked(RecyclerView rv) {
        // Each row gives x or o for checked, then + or - for enabled, so two enabled rows with the
        // second chosen give o+x+. School.rows is called first and its returned list is discarded.
        StringBuilder s = new StringBuilder();
        School.rows(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            RadioButton rb = (RadioButton) rv.getChildAt(i);
            s.append(rb.isChecked() ? "x" : "o").append(rb.isEnabled() ? "+" : "-");
        }
        return s.toString();
    }

    /** Sara's voting screen, once the questions show and their answers are cached. */
    private static Activity voting() {
        Activity start = School.signIn("sara", "sara-2026");
        School.choose(start, R.id.nav_voting);
        RecyclerView rv = start.findViewById(R.id.rv);
        // Waits for both the two questions and all four cached answers, so each test starts with
        // the cache complete.
        School.waitFor(() -> School.rows(rv).size() == 2);
        School.waitFor(() -> cachedAnswers().size() == 4);
        return start;
    }

    @Test
    public void chosenAnswerIsVotedThenShownChecked() {
        Activity start = voting();
        RecyclerView questions = start.findViewById(R.id.rv);
        assertEquals(Arrays.asList("Where should the school trip go? | 2026-12-01",
                "Which day suits the parents' meeting? | 2026-12-02"), School.rows(questions));
        School.tap(questions, 0);
        Activity answer = School.next(start);
        assertTrue(answer instanceof AnswerActivity);
        RecyclerView rv = answer.findViewById(R.id.rvAns);
        Button vote = answer.findViewById(R.id.btn_vote);
        School.waitFor(() -> School.rows(rv).size() == 2);
        assertEquals(Arrays.asList("The museum", "The national park"), School.rows(rv));
        // Nothing is preselected, and every answer can be chosen before voting.
        assertEquals("o+o+", checked(rv));
        assertTrue(vote.isEnabled());

        rv.getChildAt(1).performClick();
        assertEquals("o+x+", checked(rv));
        vote.performClick();
        // After the vote, the server counts one vote for answer 102, and the screen disables the
        // button and every row while leaving that row checked.
        School.waitFor(() -> server.votes("102") == 1 && !vote.isEnabled() && "o-x-".equals(checked(rv)));
        assertEquals(0, server.votes("101"));
        assertEquals(Arrays.asList("101 0", "102 1", "103 0", "104 0"), cachedAnswers());

        // Opened again, the server tells it is answered (Voting.php Req_ID 3).
        Activity again = School.open(answer.getIntent());
        RecyclerView rvAgain = again.findViewById(R.id.rvAns);
        School.waitFor(() -> School.rows(rvAgain).size() == 2);
        assertEquals("o-x-", checked(rvAgain));
        assertFalse(again.findViewById(R.id.btn_vote).isEnabled());
    }

    @Test
    public void offlineShowsCachedAnswersWithoutVoting() throws Exception {
        Activity start = voting();
        // The number of voting requests before going offline; the same number at the end means
        // nothing offline reached the API.
        int asked = server.requests("/API/Voting.php");
        School.offline();
        School.choose(start, R.id.nav_voting);
        RecyclerView questions = start.findViewById(R.id.rv);
        assertEquals(2, School.rows(questions).size());
        // A pull to refresh while offline must leave the cached questions in place.
        School.refresh(start.findViewById(R.id.swipe_refresh_layout));
        School.tap(questions, 1);
        Activity answer = School.next(start);
        assertNull("one screen a tap", School.started(start));
        RecyclerView rv = answer.findViewById(R.id.rvAns);
        assertEquals(Arrays.asList("Thursday", "Saturday"), School.rows(rv));
        // Offline, the cached answers show unchecked and disabled, and voting is off.
        assertEquals("o-o-", checked(rv));
        assertFalse(answer.findViewById(R.id.btn_vote).isEnabled());
        assertEquals(asked, server.requests("/API/Voting.php"));
    }
}
