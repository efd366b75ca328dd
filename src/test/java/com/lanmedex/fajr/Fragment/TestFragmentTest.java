/*
 * Checks the test screen's two tabs, quizzes on page 0 and exams on page 1, using page, rows and
 * cached from AttendeeFragmentTest. After both tabs fill and their items are reported seen, a tap
 * on an exam opens ExamActivity with that exam's marks. Then, offline and after a refresh, a tap
 * on the other exam still opens exactly one screen.
 */
package com.lanmedex.fajr.Fragment;

import static com.lanmedex.fajr.Fragment.AttendeeFragmentTest.cached;
import static com.lanmedex.fajr.Fragment.AttendeeFragmentTest.page;
import static com.lanmedex.fajr.Fragment.AttendeeFragmentTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.support.v7.widget.RecyclerView;

import com.lanmedex.fajr.Activity.ExamActivity;
import com.lanmedex.fajr.R;
import com.lanmedex.fajr.School;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class TestFragmentTest {

    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        server = School.server();
    }

    @Test
    public void quizAndExamTabsAndATapOpensThatExamsMarks() throws Exception {
        Activity start = School.signIn("sara", "sara-2026");
        School.choose(start, R.id.nav_test);
        // Both tabs are waited on together, as each fills from its own request.
        School.waitFor(() -> rows(start, 0).size() == 2 && rows(start, 1).size() == 2);
        assertEquals(Arrays.asList("Mathematics quiz on fractions | 2026-12-17",
                "English quiz: the teacher's reading list | 2026-12-21"), rows(start, 0));
        assertEquals(Arrays.asList("First term exam", "Mid-year exam"), rows(start, 1));
        // Two seen items each under requests "3" and "4" for the demo student.
        School.waitFor(() -> server.seen(School.SARA, "3").size() == 2 && server.seen(School.SARA, "4").size() == 2);

        // Sara's marks: two of exam 21, one of exam 22.
        School.waitFor(() -> cached("Mark") == 3);
        School.tap(page(start, 1), 0);
        Activity exam = School.next(start);
        assertEquals(ExamActivity.class, exam.getClass());
        assertEquals("First term exam", exam.getTitle().toString());
        assertEquals(Arrays.asList("Mathematics | Mark | 87 | Highest mark | 100",
                "Physics | Mark | 51 | Highest mark | 60"), School.rows(exam.findViewById(R.id.rv)));

        // Refreshed offline, the exams list opens one screen a tap.
        School.offline();
        RecyclerView exams = page(start, 1);
        // School.refresh reads a SwipeRefreshLayout field, so the list's parent must be that
        // layout.
        School.refresh((View) exams.getParent());
        School.tap(exams, 1);
        assertEquals("Mid-year exam", School.next(start).getTitle().toString());
        // No second intent remains: the rebuilt list fires one click per tap.
        assertNull(School.started(start));
    }
}
