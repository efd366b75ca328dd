/*
 * Robolectric tests of signing in and switching accounts. They read the User table through the
 * app's Room database, and the GUID kept by SessionManagement, to check that exactly one stored
 * account is signed in and that it matches the session. The list test inserts a UserNotification
 * row by SQL and waits for the LiveData-backed list to show the new count. The last test checks
 * that an empty field, a wrong password and an offline device store nothing, and that only the
 * wrong password reaches the login API.
 */
package com.lanmedex.fajr.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.lanmedex.fajr.Activity.StartActivity;
import com.lanmedex.fajr.R;
import com.lanmedex.fajr.School;
import com.lanmedex.fajr.adapter.AppDatabase;
import com.lanmedex.fajr.adapter.Cookies.SessionManagement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {
    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        server = School.server();
    }

    /**
     * The app's Room database, reached through its companion accessor; queries made through it see
     * the same tables as the screens.
     */
    private static AppDatabase db() {
        return AppDatabase.Companion.getAppDatabase(RuntimeEnvironment.getApplication());
    }

    /** The GUIDs of the stored accounts, or of the signed-in ones. */
    private static List<String> accounts(boolean signedIn) {
        List<String> guids = new ArrayList<>();
        try (Cursor c = db().query("SELECT GUID FROM User" + (signedIn ? " WHERE isSignIn = 1" : ""), null)) {
            while (c.moveToNext()) {
                guids.add(c.getString(0));
            }
        }
        return guids;
    }

    private static String session() {
        return new SessionManagement(RuntimeEnvironment.getApplication()).getGUID();
    }

    /**
     * Fills both fields and presses sign in on whichever account form is shown.
     */
    private static void logIn(Activity start, String username, String password) {
        ((EditText) start.findViewById(R.id.username)).setText(username);
        ((EditText) start.findViewById(R.id.password)).setText(password);
        start.findViewById(R.id.sign_in_button).performClick();
    }

    @Test
    public void signInStoresTheAccountAsTheSession() {
        Activity start = School.signIn("sara", "sara-2026");
        assertTrue(start instanceof StartActivity);
        assertEquals(Arrays.asList(School.SARA), accounts(true));
        assertEquals(School.SARA, session());
    }

    @Test
    public void listShowsEveryAccountWithItsCountAndATapSwitches() {
        Activity start = School.signIn("sara", "sara-2026");
        School.choose(start, R.id.nav_account);
        logIn(start, "omar", "omar-2026");
        // A started screen signals that sign-in succeeded, and after it only the second account is
        // flagged.
        School.waitFor(() -> School.started(start) != null);
        assertEquals(Arrays.asList(School.OMAR), accounts(true));
        assertEquals(School.OMAR, session());

        RecyclerView rv = start.findViewById(R.id.recyclerView);
        // Both accounts are listed with zero notifications before any is added.
        School.waitFor(() -> School.rows(rv).equals(Arrays.asList("Sara Haddad | 0", "Omar Khatib | 0")));
        // Running inside runInTransaction lets Room's invalidation tracker notice the
        // UserNotification change, so the list's count moves from 0 to 1.
        db().runInTransaction(() -> db().getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO UserNotification (UserId, NotificationType) VALUES (?, 1)", new Object[] {School.SARA}));
        School.waitFor(() -> School.rows(rv).equals(Arrays.asList("Sara Haddad | 1", "Omar Khatib | 0")));

        // Tapping the first row switches the session back: its flag is set, the other is cleared
        // and the start screen is launched again.
        School.tap(rv, 0);
        assertEquals(Arrays.asList(School.SARA), accounts(true));
        assertEquals(School.SARA, session());
        assertEquals(StartActivity.class.getName(), School.started(start).getComponent().getClassName());
    }

    @Test
    public void emptyFieldWrongPasswordOrOfflineStoreNothing() {
        Activity start = School.launch();
        logIn(start, "sara", "");
        // An empty password fails locally with a toast and no progress dialog, so no request is
        // made.
        assertEquals(start.getString(R.string.fill_data), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        logIn(start, "sara", "wrong");
        School.waitFor(() -> start.getString(R.string.err_name_pass).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The wrong password reached the server once and left no account and no session.
        assertEquals(1, server.requests("/API/Login.php"));
        assertTrue(accounts(false).isEmpty());
        assertNull(session());
        assertNull(School.started(start));

        School.offline();
        while (shadowOf(start).getNextStartedActivity() != null) {
            // passes over the permission request
        }
        logIn(start, "sara", "sara-2026");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(start.getString(R.string.desc_open_net), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the dialog's click handler runs before the settings intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(start).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
        // Still one login request, so the offline attempt never reached the server.
        assertEquals(1, server.requests("/API/Login.php"));
    }
}
