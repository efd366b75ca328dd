/*
 * Runs the app start once to look at it, not to check it: it loads the demo server, launches
 * MainActivity, lets background work run for 2 s, then prints the screen's activity, toolbar title
 * and visible texts. It asserts nothing beyond what School's helpers assert.
 */
package com.lanmedex.fajr;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import schoolserver.SchoolServer;

/**
 * The app's start here (README): the school server replacement with its demo data, MainActivity
 * launched from the launcher intent under Robolectric, and what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        SchoolServer server = School.server();
        System.out.println("School server replacement: " + server.url());
        Activity shown = School.launch();
        School.settle(2000);
        System.out.println("Activity: " + shown.getClass().getSimpleName());
        System.out.println("Title: " + School.bar(shown));
        System.out.println("Shows: " + School.texts(shown.getWindow().getDecorView()));
    }
}
