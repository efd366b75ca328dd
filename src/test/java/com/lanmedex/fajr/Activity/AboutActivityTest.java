/*
 * Robolectric test of the About screen, reached from the drawer. It checks the shown version, then
 * clicks the phone, email and website views and inspects the intent each one starts. Last, it
 * reads the map fragment's map for its type, its single marker and its camera target. Started
 * intents are taken in order from the shadow's queue, so ones queued earlier are drained first.
 */
package com.lanmedex.fajr.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanmedex.fajr.R;
import com.lanmedex.fajr.School;
import com.lanmedex.fajr.adapter.RequestURL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Before
    public void setUp() throws Exception {
        // Called before each test for the School server fixture; its return value is unused here.
        School.server();
    }

    @Test
    public void aboutShowsVersionDialsMailsOpensTheSiteAndMarksTheSchool() {
        Activity start = School.launch();
        School.choose(start, R.id.nav_about);
        Activity about = School.next(start);
        assertTrue(about instanceof AboutActivity);
        assertEquals("3.0", ((TextView) about.findViewById(R.id.ver)).getText().toString());

        // Drains every queued intent so the next getNextStartedActivity returns the dial intent
        // and not one started earlier.
        while (shadowOf(about).getNextStartedActivity() != null) {
            // passes over StartActivity's permission request
        }
        // Dialling needs no permission.
        about.findViewById(R.id.imgPhone_2).performClick();
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + about.getString(R.string.phone_2), dial.getDataString());

        about.findViewById(R.id.email).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and the address is the first
        // EXTRA_EMAIL entry.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(about.getString(R.string.email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        about.findViewById(R.id.website).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(RequestURL.COM_LINK, web.getDataString());

        // A one-element array because the lambda cannot assign a local; the assertions rely on
        // getMapAsync delivering the map before it returns.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) about).getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> map[0] = m);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map[0].getMapType());
        assertEquals(1, map[0].getMarkers().size());
        MarkerOptions marker = map[0].getMarkers().get(0);
        assertEquals(about.getString(R.string.com_name), marker.getTitle());
        // Delta 0 demands the exact coordinates, and the camera must be centred on the same
        // latitude.
        assertEquals(33.53603, marker.getPosition().latitude, 0);
        assertEquals(36.29911, marker.getPosition().longitude, 0);
        assertEquals(33.53603, map[0].getCameraTarget().latitude, 0);
    }
}
