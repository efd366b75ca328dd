/*
 * Robolectric tests of the attendance and tests pagers, where a ViewPager holds one list per tab.
 * To read the list on a given page, the tests lay the pager out at a fixed size and pick the child
 * whose left edge matches the scroll position. They check that absence and late records are shown,
 * reported to the server as seen and cached. They also check that a refresh answered after leaving
 * the screen still updates the cache, and that a preselected tab token opens its page only once.
 */
package com.lanmedex.fajr.Fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanmedex.fajr.R;
import com.lanmedex.fajr.School;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class AttendeeFragmentTest {

    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        server = School.server();
    }

    /** The list on the pager's page at this position, as shown once that tab is chosen. */
    static RecyclerView page(Activity start, int position) {
        ViewPager pager = start.findViewById(R.id.viewPager);
        // Jumps without smooth scrolling, so scrollX already points at the page when it is laid
        // out.
        pager.setCurrentItem(position, false);
        // An explicit measure and layout at 480 by 2000 gives the pages positions: the page at
        // position 1 sits at left 480, which equals scrollX after the jump.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 2000);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i).findViewById(R.id.rv);
            }
        }
        // Thrown when no child sits at the scroll position, for example when that page has not
        // been created.
        throw new AssertionError("no page " + position);
    }

    static List<String> rows(Activity start, int position) {
        return School.rows(page(start, position));
    }

    /** How many rows the app's cache holds in this table. */
    static int cached(String table) {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("std_mng.db", 0, null);
        // Counts straight from the database file, apart from what the screen shows; only fixed
        // table names are passed in.
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            db.close();
        }
    }

    @Test
    public void absenceAndLateTabsShowRecordsMarkThemSeenAndKeepThemAfterTests() throws Exception {
        List<String> absence = Arrays.asList("Absent on Sunday | 2026-12-06",
                "Absent on Tuesday, the doctor's note is missing | 2026-12-08");
        List<String> late = Arrays.asList("Late for the first lesson | 2026-12-02",
                "Late after the break | 2026-12-09");
        Activity start = School.signIn("sara", "sara-2026");
        School.choose(start, R.id.nav_attendee);
        School.waitFor(() -> rows(start, 0).size() == 2 && rows(start, 1).size() == 2);
        assertEquals(absence, rows(start, 0));
        assertEquals(late, rows(start, 1));
        // Both seen types must hold two ids each; they are compared as sets, so the order of the
        // reports does not matter.
        School.waitFor(() -> server.seen(School.SARA, "1").size() == 2 && server.seen(School.SARA, "2").size() == 2);
        assertEquals(new HashSet<>(Arrays.asList("11", "12")), new HashSet<>(server.seen(School.SARA, "1")));
        assertEquals(new HashSet<>(Arrays.asList("31", "32")), new HashSet<>(server.seen(School.SARA, "2")));
        School.waitFor(() -> cached("Absence") == 2 && cached("Late") == 2);

        // Refreshed, then left before the server answers: the late list takes its answer without its screen.
        School.refresh((View) page(start, 1).getParent());
        School.choose(start, R.id.nav_home);
        // Four seen ids for type 2 show that the refreshed request was answered and reported,
        // while the late cache still holds two rows, not duplicates.
        School.waitFor(() -> server.seen(School.SARA, "2").size() == 4 && cached("Late") == 2);

        // Tests then Attendance again, offline: each pager shows its own pages, the latter from the cache.
        School.choose(start, R.id.nav_test);
        School.waitFor(() -> rows(start, 0).size() == 2);
        assertEquals("Mathematics quiz on fractions | 2026-12-17", rows(start, 0).get(0));
        School.offline();
        School.choose(start, R.id.nav_attendee);
        assertEquals(absence, rows(start, 0));
        assertEquals(late, rows(start, 1));
        // The tests tabs' pages went with their screen.
        assertEquals(Collections.singletonList(AttendeeFragment.class),
                ((AppCompatActivity) start).getSupportFragmentManager().getFragments().stream()
                        .map(Object::getClass).collect(Collectors.toList()));
    }

    @Test
    public void aPreselectedTabOpensFirstThenTheTabsSwitchPages() {
        Activity start = School.signIn("sara", "sara-2026");
        // Static tokens read by the fragments when they open; with these values both screens must
        // open on the second page.
        AttendeeFragment.TOKEN_NUM = 2;
        TestFragment.TOKEN_NUM = 4;
        for (int item : new int[] {R.id.nav_attendee, R.id.nav_test}) {
            School.choose(start, item);
            ViewPager pager = start.findViewById(R.id.viewPager);
            assertEquals(1, pager.getCurrentItem());
            ((TabLayout) start.findViewById(R.id.tabs)).getTabAt(0).select();
            assertEquals(0, pager.getCurrentItem());
            // The token is spent: the next visit opens on the first tab.
            School.choose(start, item);
            assertEquals(0, ((ViewPager) start.findViewById(R.id.viewPager)).getCurrentItem());
        }
    }
}
