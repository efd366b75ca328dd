/*
 * The Application subclass. onCreate stores the instance in a static field that getInstance
 * returns, and requests are tagged and then added to one Volley queue built lazily. getInstance
 * returns null until Application.onCreate has run.
 */
package com.lanmedex.fajr.adapter;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The Application. It holds the one Volley queue every screen sends its requests through.
 */
public class AppController extends Application {

    private static final String TAG = AppController.class.getSimpleName();

    /**
     * Static, so screens and worker threads reach the queue without a Context.
     */
    private static AppController mInstance;

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * Built on first use; requests are queued from worker threads too (ProcessFiles, Seen).
     */
    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to the class name, so every request carries a tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }
}
