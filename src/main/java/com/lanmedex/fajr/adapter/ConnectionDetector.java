/*
 * Wraps the context handed in with two independent helpers: a check of the active network, and a
 * dialog that can send the user to the system's wireless settings.
 */
package com.lanmedex.fajr.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class ConnectionDetector {

    private Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    /**
     * True while the active network is connected or connecting.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null; that is treated as offline.
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // No active network yields null info, hence false; a network still connecting already
            // counts, so traffic may not yet flow.
            return info != null && info.isConnectedOrConnecting();
        }
        return false;
    }

    /**
     * Tells the user why the app needs a connection; the button opens the network settings.
     */
    public void openConnectionSettings(final Activity activity, String message) {
        // The builder takes the activity, not the stored context, because a dialog window needs an
        // activity; cancel has no listener, so it only dismisses.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
