/*
 * Runs once at launch with no layout: it creates the photo folders and cache tables, then either
 * re-applies the stored language or opens StartActivity. It finishes in both cases, so it never
 * stays in the back stack.
 */
package com.lanmedex.fajr.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanmedex.fajr.adapter.AppLang;
import com.lanmedex.fajr.adapter.Cookies.SessionManagement;
import com.lanmedex.fajr.adapter.ProcessFiles;

/**
 * The launcher: prepares the photo folders and the cache tables, re-applies the language kept in
 * the session (AppLang.setLang starts this activity again), then opens StartActivity.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProcessFiles files = new ProcessFiles(this);
        files.createDir();
        files.createDBTable();

        SessionManagement session = new SessionManagement(this);
        String lang = AppLang.getLang(session);
        // Example: a stored "ar" while the locale reports "en" takes the setLang path; once the
        // locale reports "ar" the two match and StartActivity opens.
        if (!lang.equals(getResources().getConfiguration().locale.getLanguage())) {
            AppLang.setLang(this, lang, session);
        } else {
            startActivity(new Intent(this, StartActivity.class));
        }
        finish();
    }
}
