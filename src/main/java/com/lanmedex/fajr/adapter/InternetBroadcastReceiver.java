/*
 * Subclasses BroadcastReceiver with an onReceive that takes no action on the intent it receives.
 */
package com.lanmedex.fajr.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InternetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
