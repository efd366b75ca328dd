/*
 * Opens one private preferences file and one editor in the constructor; every setter puts its
 * values through that shared editor and commits at once, so each change is on disk when the call
 * returns. Reads go straight to the preferences and see committed values.
 */
package com.lanmedex.fajr.adapter.Cookies;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanmedex.fajr.model.User;

import java.util.Locale;

/**
 * The session of the signed-in account and the app's settings, kept in SharedPreferences.
 */
public class SessionManagement {

    /**
     * Changing these names orphans values already stored under the old keys.
     */
    private static final String PREF_NAME = "FajrSession";
    private static final String KEY_GUID = "GUID";
    private static final String KEY_LANG = "Lang";
    private static final String KEY_FIRST_LOGIN = "FirstLogin";
    private static final String KEY_CHAT = "Chat";

    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    public SessionManagement(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    /**
     * Makes the account the session's. Its chat history has not been downloaded yet.
     */
    public void createLoginSession(User user) {
        editor.putString(KEY_GUID, user.getGuid());
        // Writes false for FirstLogin, so getPrefFirstLogin reports false until
        // setPrefFirstLogin(true); both puts land in the one commit.
        editor.putBoolean(KEY_FIRST_LOGIN, false);
        editor.commit();
    }

    /**
     * Null while no account is signed in.
     */
    public String getGUID() {
        return pref.getString(KEY_GUID, null);
    }

    /**
     * The language chosen in the app, else the device's.
     */
    public String getResLang() {
        // The fallback is the device locale's language code, e.g. "en", read on each call, and is
        // not stored.
        return pref.getString(KEY_LANG, Locale.getDefault().getLanguage());
    }

    public void setResLang(String lang) {
        editor.putString(KEY_LANG, lang);
        editor.commit();
    }

    /**
     * True once the chat history of this session has been downloaded.
     */
    public boolean getPrefFirstLogin() {
        return pref.getBoolean(KEY_FIRST_LOGIN, false);
    }

    public void setPrefFirstLogin(boolean firstLogin) {
        editor.putBoolean(KEY_FIRST_LOGIN, firstLogin);
        editor.commit();
    }

    public void setPrefChat(String chat) {
        editor.putString(KEY_CHAT, chat);
        editor.commit();
    }
}
