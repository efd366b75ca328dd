/*
 * Switches the app's display language at runtime and keeps the choice in the session store.
 */
package com.lanmedex.fajr.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.lanmedex.fajr.Activity.MainActivity;
import com.lanmedex.fajr.adapter.Cookies.SessionManagement;

import java.util.Locale;

public class AppLang {

    /**
     * Holds the locale set most recently by setLang, and is null until the first call.
     */
    static Locale Language;

    public static void setLang(Context context, String lang, SessionManagement session) {
        Language = new Locale(lang);
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        conf.locale = Language;
        // Updates the app's Resources, so strings loaded after this point use the new locale.
        resources.updateConfiguration(conf, dm);
        Intent mainActivity = new Intent(context, MainActivity.class);
        // NEW_TASK lets startActivity work when context is not an Activity. Relaunching
        // MainActivity redraws it with the new strings.
        mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainActivity);
        session.setResLang(lang);
    }

    public static String getLang(SessionManagement session) {
        return session.getResLang();
    }
}
