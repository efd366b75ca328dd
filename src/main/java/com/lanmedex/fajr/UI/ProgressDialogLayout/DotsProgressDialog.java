/*
 * Sets the given message on a standard ProgressDialog; callers still choose whether it is
 * cancelable and call show and dismiss.
 */
package com.lanmedex.fajr.UI.ProgressDialogLayout;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The waiting dialog the screens show while a request runs: a spinner with the message.
 */
public class DotsProgressDialog extends ProgressDialog {

    public DotsProgressDialog(Context context, String message) {
        super(context);
        setMessage(message);
    }
}
