/*
 * Called from CardViewTouchListener; position is the row's adapter position, possibly
 * RecyclerView.NO_POSITION.
 */
package com.lanmedex.fajr.adapter.CardAdapter;

import android.view.View;

/**
 * Receives the taps CardViewTouchListener reports, with the adapter position of the row.
 */
public interface ClickListener {

    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
