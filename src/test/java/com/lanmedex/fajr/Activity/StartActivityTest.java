/*
 * Robolectric tests of the launcher screen. With no stored account it shows the account fragment;
 * after sign-in it opens on news, and the action bar title follows each drawer choice. The second
 * test chooses the language item and checks that the choice is saved, that the screen finishes and
 * that the restarted flow shows the Arabic title.
 */
package com.lanmedex.fajr.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.lanmedex.fajr.Fragment.AccountFragment;
import com.lanmedex.fajr.Fragment.NewsFragment;
import com.lanmedex.fajr.R;
import com.lanmedex.fajr.School;
import com.lanmedex.fajr.adapter.Cookies.SessionManagement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void setUp() throws Exception {
        School.server();
    }

    /**
     * Returns the fragment that occupies the container, which is the one the drawer swaps.
     */
    private static Fragment shown(Activity start) {
        return ((AppCompatActivity) start).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void launcherShowsLoginWithoutAccountElseNews() {
        Activity start = School.launch();
        assertTrue(start instanceof StartActivity);
        assertTrue(shown(start) instanceof AccountFragment);

        // Signing in and then launching anew shows that the launcher decides from stored state,
        // not from the previous activity.
        School.signIn("sara", "sara-2026");
        Activity again = School.launch();
        assertTrue(shown(again) instanceof NewsFragment);
        RecyclerView rv = again.findViewById(R.id.rv);
        School.waitFor(() -> School.rows(rv).size() == 3);
        assertTrue(School.rows(rv).get(0).startsWith("Science fair"));
        assertEquals("News", School.bar(again));

        School.choose(again, R.id.nav_attendee);
        assertEquals("Attendance", School.bar(again));
        School.choose(again, R.id.nav_chat);
        assertEquals("Chat", School.bar(again));
    }

    @Test
    public void languageSwitchIsKeptForTheNextStart() {
        Activity start = School.launch();
        School.choose(start, R.id.nav_lang);
        assertEquals("ar", new SessionManagement(start).getResLang());
        // The saved language shows only after the restart through MainActivity, which then starts
        // the screen whose bar title is checked below.
        assertTrue(start.isFinishing());

        Activity restarted = School.next(start);
        assertTrue(restarted instanceof MainActivity);
        Activity arabic = School.next(restarted);
        assertEquals("الحسابات", School.bar(arabic));
    }
}
