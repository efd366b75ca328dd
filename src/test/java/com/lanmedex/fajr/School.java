/*
 * Helpers shared by the Robolectric tests. server() loads the demo data into the local
 * SchoolServer, points every RequestURL at it and clears the Room singleton, and must run before a
 * test launches the app. The other helpers act as the student does (launch, sign in, choose drawer
 * items, tap rows, pull to refresh, go offline) and read back what the screens show. Most of them
 * idle the main looper afterwards so that posted work has run. waitFor also sleeps between idles,
 * so background threads can progress.
 */
package com.lanmedex.fajr;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmedex.fajr.Activity.MainActivity;
import com.lanmedex.fajr.adapter.AppDatabase;
import com.lanmedex.fajr.adapter.RequestURL;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import schoolserver.SchoolServer;

/**
 * What the tests and the start share: the school server replacement on 127.0.0.1 with RequestURL
 * pointed at it, and the steps a student takes through the screens.
 */
public final class School {
    /**
     * A relative path, resolved against the directory the tests run in.
     */
    public static final String DATA = "stubs/data/school.json";
    public static final String SARA = "7d3f0c1e-5a2b-4c11-9e01-000000000001";
    public static final String OMAR = "7d3f0c1e-5a2b-4c11-9e01-000000000002";

    /**
     * Kept across tests, so later tests reload its data instead of starting another server.
     */
    private static SchoolServer server;

    private School() {
    }

    /** The server with the demo data, fresh for each test; the app's Room database is built anew. */
    public static SchoolServer server() throws Exception {
        if (server == null) {
            server = new SchoolServer(new File(DATA));
        } else {
            server.load(new File(DATA));
        }
        // Every endpoint and upload folder is rebuilt from one base, so a URL a test changes, such
        // as GET_REQ in NewsFragmentTest, is reset here.
        String base = server.url();
        RequestURL.FOLLOW_APP = base;
        RequestURL.GET_REQ = base + "API/GetRequest.php";
        RequestURL.LOG_IN = base + "API/Login.php";
        RequestURL.SET_REG_ID = base + "API/SetRegID.php";
        RequestURL.VOTING = base + "API/Voting.php";
        RequestURL.CHAT = base + "API/Chat.php";
        RequestURL.SEEN = base + "API/Seen.php";
        RequestURL.PHOTO_IMG_MASSAGE = base + "Uploads/Private_MSG/";
        RequestURL.PHOTO_IMG_ADVICE = base + "Uploads/Advice/";
        RequestURL.PHOTO_IMG_NEWS = base + "Uploads/News/";
        RequestURL.PHOTO_IMG_NOTE = base + "Uploads/Note/";
        // Robolectric gives each test a new app with empty files; the database singleton is the app's.
        Field instance = AppDatabase.class.getDeclaredField("INSTANCE");
        // setAccessible lets this package reach the field; the null target works because the field
        // is static.
        instance.setAccessible(true);
        instance.set(null, null);
        return server;
    }

    /** Runs what background threads posted to the main thread until done, or fails after 10 s. */
    public static void waitFor(BooleanSupplier done) {
        // Wall-clock deadline 10 000 ms away; the looper is idled before the first check, so a
        // condition already true returns without any sleep.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which NewsFragmentTest.show catches to report its
                // lists.
                fail("timed out");
            }
            SystemClock.sleep(10);
        }
    }

    /** Lets the app's background work settle for a while. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Reuses waitFor so the main looper keeps running during the pause; waitFor's 10 s limit
        // still applies, so settle(12000) fails while settle(2000) passes.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** MainActivity started from the launcher, then the activity it opens. */
    public static Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setup() takes MainActivity through create, start and resume, by which time it has
        // started the next screen that next() builds.
        return next(Robolectric.buildActivity(MainActivity.class, launcher).setup().get());
    }

    /** The activity the given one started, created and resumed. */
    public static <T extends Activity> T next(Activity from) {
        Intent intent = started(from);
        assertNotNull("no activity started", intent);
        return open(intent);
    }

    /** The activity the intent names, created and resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // An unchecked cast: a wrong T shows up only as a ClassCastException at the caller.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            // Idling lets work posted during create and resume run before the activity is
            // returned.
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Launches the app and signs the student in on the login screen; the StartActivity it opens. */
    public static Activity signIn(String username, String password) {
        Activity start = launch();
        ((EditText) start.findViewById(R.id.username)).setText(username);
        ((EditText) start.findViewById(R.id.password)).setText(password);
        start.findViewById(R.id.sign_in_button).performClick();
        // A one-slot array lets the lambda hand back what it found; started() uses intents up, so
        // each must be kept when it is seen.
        Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = started(start)) != null);
        return open(opened[0]);
    }

    /** The next activity of this app the given one started; permission requests are passed over. */
    public static Intent started(Activity from) {
        Intent intent;
        do {
            // Looks at the activity first, then at the application, since starts made through the
            // application context are recorded there.
            intent = shadowOf(from).getNextStartedActivity();
            if (intent == null) {
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Chooses a drawer item of StartActivity. */
    public static void choose(Activity start, int item) {
        NavigationView nav = start.findViewById(R.id.nav_view);
        // Takes the same path as a tap on the menu item, so the activity's item listener swaps the
        // fragment; the idle lets that change run.
        nav.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The title the activity's toolbar shows. */
    public static String bar(Activity activity) {
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    /** Pulls the list down, as the user's swipe does, and the list asks for its rows again. */
    public static void refresh(View swipe) throws Exception {
        // mListener is private in SwipeRefreshLayout, so reflection reads it; swipe must be that
        // layout with a listener set, or the cast or the call fails.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app's connectivity checks see the device offline while
        // the server keeps running.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** A tap on the row at this adapter position, as a finger gives it. */
    public static void tap(RecyclerView rv, int position) {
        // Layout first, so the row is a child with real bounds to aim at.
        layOut(rv);
        View row = rv.getLayoutManager().findViewByPosition(position);
        assertNotNull("no row " + position, row);
        // The centre of the row in the list's own coordinates, which is where the dispatched
        // events land.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN and then UP 50 ms later at the same point reads as a click, not a scroll or long
        // press.
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Hidden and gone views are left out together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint, so an empty EditText reports its hint.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null) {
                texts.add(shown.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The texts of a list's rows, bound through its adapter. */
    public static List<String> rows(RecyclerView rv) {
        layOut(rv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Each row's visible texts are joined, e.g. a title and date give "Title | date".
            rows.add(String.join(" | ", texts(rv.getChildAt(i))));
        }
        return rows;
    }

    /** Lays the list out on a tall screen, so that every row is bound. */
    private static void layOut(RecyclerView rv) {
        // A 480 by 2000 px area, tall enough for every row of these short lists; a row laid out
        // below 2000 px would be missing from rows and tap.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
    }
}
