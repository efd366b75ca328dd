/*
 * Changes only the effect: the first time a position is bound, its item starts one list height
 * below its place and slides up to it over DURATION milliseconds.
 */
package com.lanmedex.fajr.UI.Animation;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Like ScaleInAnimatorAdapter, with each item sliding in from the bottom of the list.
 */
public class SlideInBottomAnimatorAdapter<T extends RecyclerView.ViewHolder> extends ScaleInAnimatorAdapter<T> {

    private RecyclerView mRecyclerView;

    public SlideInBottomAnimatorAdapter(RecyclerView.Adapter<T> adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    protected void animate(View view) {
        // Offset by the list's full measured height, so the item starts below the visible area.
        view.setTranslationY(mRecyclerView.getMeasuredHeight());
        view.animate().translationY(0).setDuration(DURATION).start();
    }
}
