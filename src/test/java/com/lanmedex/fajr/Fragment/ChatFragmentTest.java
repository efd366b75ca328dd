/*
 * Drives the chat screen end to end under Robolectric: the student signs in, opens the chat drawer
 * item, and the list is checked against both the local SchoolServer's records and the app's own
 * SQLite Chat table. cachedChat reads that table directly, so the tests see what the fragment
 * cached apart from what the list shows. One test sends a padded message and follows it into the
 * list, the cache, the server and a later visit that shows it from the cache. The other test
 * checks that blank text is dropped before any request leaves the app.
 */
package com.lanmedex.fajr.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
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
public class ChatFragmentTest {

    private static final String TEXT = "Can't I bring my sister's book?";

    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        server = School.server();
    }

    /** The cached chat, as "User Text". */
    private static List<String> cachedChat() {
        List<String> chat = new ArrayList<>();
        // Mode 0 is Context.MODE_PRIVATE; the database is closed in finally, so each call sees
        // only what the fragment has already written.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("std_mng.db", 0, null);
        try (Cursor c = db.rawQuery("SELECT User, Text FROM Chat ORDER BY _id", null)) {
            while (c.moveToNext()) {
                chat.add(c.getString(0) + " " + c.getString(1));
            }
        } finally {
            db.close();
        }
        return chat;
    }

    /**
     * Indexes children, not adapter positions, so it holds only after School.rows has laid the
     * list out with every row bound.
     */
    private static int viewType(RecyclerView rv, int row) {
        return rv.getChildViewHolder(rv.getChildAt(row)).getItemViewType();
    }

    @Test
    public void historyThenSentMessageShowsIsCachedAndPosted() {
        Activity start = School.signIn("sara", "sara-2026");
        School.choose(start, R.id.nav_chat);
        RecyclerView rv = start.findViewById(R.id.rv);
        School.waitFor(() -> School.rows(rv).size() == 2);
        assertEquals(Arrays.asList("Welcome to the school chat | 2026-12-01 09:00",
                "Thank you, I'll ask here | 2026-12-01 09:05"), School.rows(rv));
        // Type 0 is the other side and type 1 the student's own; the differing LinearLayout
        // gravity shows the two sit on opposite sides.
        assertEquals(0, viewType(rv, 0));
        assertEquals(1, viewType(rv, 1));
        assertNotEquals(((LinearLayout) rv.getChildAt(0)).getGravity(), ((LinearLayout) rv.getChildAt(1)).getGravity());
        assertEquals(Arrays.asList("0 Welcome to the school chat", "1 Thank you, I'll ask here"), cachedChat());

        EditText text = start.findViewById(R.id.editTextMsg);
        // The added spaces let the checks below prove the text is trimmed before it is shown,
        // cached and posted.
        text.setText("  " + TEXT + " ");
        start.findViewById(R.id.send).performClick();
        // The adapter and the cache gain the message at once, before the server answers; only the
        // bound row text is waited for.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("1 " + TEXT, cachedChat().get(2));
        School.waitFor(() -> School.rows(rv).size() == 3);
        assertTrue(School.rows(rv).get(2).startsWith(TEXT + " | "));
        assertEquals(1, viewType(rv, 2));
        assertEquals("", text.getText().toString());
        // The send button being enabled again marks the end of the post, so the server's records
        // can be read safely after this.
        School.waitFor(() -> start.findViewById(R.id.send).isEnabled());
        JsonArray history = server.records("12", School.SARA);
        assertEquals(3, history.size());
        assertEquals(TEXT, history.get(2).getAsJsonObject().get("ChatText").getAsString());
        // A message the student sends is posted with a JSON null ChatTo.
        assertTrue(history.get(2).getAsJsonObject().get("ChatTo").isJsonNull());

        // Later visits read the cache at once.
        School.choose(start, R.id.nav_chat);
        RecyclerView again = start.findViewById(R.id.rv);
        assertEquals(3, School.rows(again).size());
        assertTrue(School.rows(again).get(2).startsWith(TEXT + " | "));
    }

    @Test
    public void emptyTextSendsNothing() {
        Activity start = School.signIn("sara", "sara-2026");
        School.choose(start, R.id.nav_chat);
        RecyclerView rv = start.findViewById(R.id.rv);
        School.waitFor(() -> School.rows(rv).size() == 2);
        ((EditText) start.findViewById(R.id.editTextMsg)).setText("   ");
        start.findViewById(R.id.send).performClick();
        assertTrue(start.findViewById(R.id.send).isEnabled());
        assertEquals(2, School.rows(rv).size());
        assertEquals(2, cachedChat().size());
        // Zero chat requests proves the blank text was stopped in the app, not refused by the
        // server.
        assertEquals(0, server.requests("/API/Chat.php"));
    }
}
