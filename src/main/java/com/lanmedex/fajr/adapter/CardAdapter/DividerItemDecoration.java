/*
 * Passes both arguments to the support library's decoration; an orientation other than
 * LinearLayoutManager.VERTICAL or HORIZONTAL throws.
 */
package com.lanmedex.fajr.adapter.CardAdapter;

import android.content.Context;

/**
 * The lines between the rows of a list, for a LinearLayoutManager orientation.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
