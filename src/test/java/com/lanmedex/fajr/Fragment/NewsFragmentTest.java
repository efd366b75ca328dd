/*
 * Covers the four news-style lists the drawer opens, each described by a LISTS row. show chooses
 * the item and waits for the expected titles, inserted drains the AsyncTask queue so cache writes
 * have landed, and refresh swaps in a recording ProcessFiles before pulling to refresh. The first
 * test fills the cache online, then shows it again when the server answers status false, when it
 * errors, and when the device is offline. The second test checks which screen and extras each kind
 * of row opens on a tap.
 */
package com.lanmedex.fajr.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanmedex.fajr.R;
import com.lanmedex.fajr.School;
import com.lanmedex.fajr.adapter.ProcessFiles;
import com.lanmedex.fajr.adapter.RequestURL;
import com.lanmedex.fajr.model.NEN;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    /** Drawer item, photo folder type (ProcessFiles), then the titles the list shows for sara. */
    private static final Object[][] LISTS = {
            {R.id.nav_home, 1, "Science fair", "Holiday dates", "Football match"},
            {R.id.nav_advice, 2, "Sleep well before exams", "Plan your week"},
            {R.id.nav_massage, 3, "Your class photo", "Your term report", "The library book is due on Monday"},
            {R.id.nav_note, 4, "Great work in the art class", "Please bring the parents' signature"},
    };

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        server = School.server();
    }

    /** Chooses the list's drawer item and waits until it shows the list's titles. */
    private static RecyclerView show(Activity start, Object[] list) {
        School.choose(start, (int) list[0]);
        RecyclerView rv = start.findViewById(R.id.rv);
        // Drops the drawer item and folder type; the rest are the expected titles in order.
        List<Object> titles = Arrays.asList(list).subList(2, list.length);
        try {
            School.waitFor(() -> rv.getAdapter() != null && titles(rv).equals(titles));
        } catch (AssertionError timedOut) {
            assertEquals(titles, titles(rv));
            throw timedOut;
        }
        return rv;
    }

    private static List<Object> titles(RecyclerView rv) {
        List<Object> titles = new ArrayList<>();
        for (String row : School.rows(rv)) {
            // split takes a regex, so the bar is escaped; a row with no separator gives itself
            // whole at index 0.
            titles.add(row.split(" \\| ")[0]);
        }
        return titles;
    }

    /** Waits until the AsyncTasks started so far (the fragments' cache inserts) have run. */
    private static void inserted() {
        AtomicBoolean done = new AtomicBoolean();
        // SERIAL_EXECUTOR runs one task at a time in submission order, so this marker runs only
        // after every task queued before it, while waitFor keeps the main looper turning.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        School.waitFor(done::get);
    }

    /**
     * Pulls the shown list to refresh, its photo cache recording the folder types it is given: the
     * clean-up reads its rows on a thread of its own, racing the table's DELETE, so which files it
     * removes is left to timing.
     */
    private static List<Integer> refresh(Activity start) throws Exception {
        // A CopyOnWriteArrayList, because the clean-up adds from its own thread while waitFor
        // reads the size on the test thread.
        List<Integer> types = new CopyOnWriteArrayList<>();
        Fragment shown = ((AppCompatActivity) start).getSupportFragmentManager().findFragmentById(R.id.container);
        // set works without setAccessible only if the fragment's files field is reachable from
        // this package; each call is recorded and then passed on to the real ProcessFiles.
        shown.getClass().getDeclaredField("files").set(shown, new ProcessFiles(start.getApplicationContext()) {
            @Override
            public void deleteFile(String selectPhoto, int type) {
                types.add(type);
                super.deleteFile(selectPhoto, type);
            }

            @Override
            public void writeFile(List<NEN> list, int type) {
                types.add(type);
                super.writeFile(list, type);
            }
        });
        School.refresh(start.findViewById(R.id.swipe_refresh_layout));
        // One refresh makes two calls, a deleteFile and a writeFile, whose order the race
        // described above leaves open.
        School.waitFor(() -> types.size() == 2);
        return types;
    }

    @Test
    public void listsShowServerItemsThenTheCacheOnStatusFalseAndOffline() throws Exception {
        Activity start = School.signIn("sara", "sara-2026");
        for (Object[] list : LISTS) {
            show(start, list);
            inserted();
            // Both calls must carry the list's own folder type, e.g. [3, 3] for nav_massage.
            assertEquals(Arrays.asList(list[1], list[1]), refresh(start));
            inserted();
            // Built again, the list opens one screen a tap.
            School.tap(start.findViewById(R.id.rv), 0);
            // One intent and then none: the list rebuilt by the refresh fires one click per tap,
            // not two.
            assertNotNull(School.started(start));
            assertNull(School.started(start));
        }
        // Waits until the server has recorded items 71 and 72 as seen under request "5", so no
        // seen post is in flight when the data is reloaded below.
        School.waitFor(() -> server.seen(School.SARA, "5").containsAll(Arrays.asList("71", "72")));

        // The cache must be whole: a server answering status false for these lists shows it too.
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(School.DATA)), "UTF-8"))
                .getAsJsonObject();
        // With these request records removed, the server answers these four lists with status
        // false, and each list must still show every title from the cache.
        for (String req : new String[] {"5", "6", "7", "8"}) {
            data.getAsJsonObject("records").remove(req);
        }
        File file = tmp.newFile("school.json");
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        server.load(file);
        for (Object[] list : LISTS) {
            show(start, list);
        }

        // A server error shows the cache and says so.
        RequestURL.GET_REQ = RequestURL.FOLLOW_APP + "API/Missing.php";
        show(start, LISTS[3]);
        School.waitFor(() -> School.texts(start.getWindow().getDecorView()).contains(start.getString(R.string.error)));

        // With no active network, the lists must come from the cache alone.
        School.offline();
        for (Object[] list : LISTS) {
            show(start, list);
        }
        // Each cached column reads back: the text with its apostrophe, the date, the image.
        School.tap(show(start, LISTS[0]), 0);
        Intent intent = School.started(start);
        // Read offline, so the image name, date and text all come back from the cached columns.
        assertEquals(RequestURL.PHOTO_IMG_NEWS + "news1.png", intent.getStringExtra("img_url"));
        assertEquals("2026-12-10", intent.getStringExtra("date"));
        assertEquals("Don't miss the science fair in the main hall.", intent.getStringExtra("news"));
    }

    @Test
    public void tapsOpenTheImageTextOrPdfScreen() {
        // Index in LISTS, row, the activity opened, its "img_url" and "type" extras.
        Object[][] taps = {
                {0, 0, "ContentImageActivity", RequestURL.PHOTO_IMG_NEWS + "news1.png", 1},
                {0, 1, "ContentTextActivity", null, 0},
                {1, 1, "ContentImageActivity", RequestURL.PHOTO_IMG_ADVICE + "advice2.png", 2},
                {2, 0, "ContentImageActivity", RequestURL.PHOTO_IMG_MASSAGE + "msg1.png", 3},
                {2, 1, "PdfActivity", RequestURL.FILE_MASSAGE + "report.pdf", 3},
                {2, 2, "ContentTextActivity", null, 0},
                {3, 0, "ContentImageActivity", RequestURL.PHOTO_IMG_NOTE + "note1.png", 4},
                {3, 1, "ContentTextActivity", null, 0},
        };
        Activity start = School.signIn("sara", "sara-2026");
        for (Object[] tap : taps) {
            School.tap(show(start, LISTS[(int) tap[0]]), (int) tap[1]);
            Intent intent = School.started(start);
            // The class is compared by name, so the activity classes need no import.
            assertEquals("com.lanmedex.fajr.Activity." + tap[2], intent.getComponent().getClassName());
            assertEquals(tap[3], intent.getStringExtra("img_url"));
            // getIntExtra's default of 0 also matches rows that pass no type, as the text rows
            // expect.
            assertEquals(tap[4], intent.getIntExtra("type", 0));
        }
    }
}
