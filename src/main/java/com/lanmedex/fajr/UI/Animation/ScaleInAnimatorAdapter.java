/*
 * Wraps another RecyclerView adapter and passes view creation, binding, view types and counts
 * straight through. A registered observer forwards every change notification from the inner
 * adapter, so the list updates as if it held the inner adapter directly. Binding adds a scale from
 * half size to full over DURATION milliseconds the first time each position is reached, and a
 * single high-water mark tracks this. Subclasses change the effect by overriding animate.
 */
package com.lanmedex.fajr.UI.Animation;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a list adapter: shows its items and hands on its change notifications, and scales each
 * item in the first time it is bound.
 */
public class ScaleInAnimatorAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    /**
     * Milliseconds; subclasses use the same length.
     */
    static final long DURATION = 300;

    private RecyclerView.Adapter<T> mAdapter;
    /**
     * The highest position animated so far; it starts at -1 so that position 0 animates.
     */
    private int mLastPosition = -1;

    public ScaleInAnimatorAdapter(RecyclerView.Adapter<T> adapter, RecyclerView recyclerView) {
        mAdapter = adapter;
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A moved range is replayed one item at a time. Example: moving 2 items from 0 to
                // 5 issues the moves 0→5 and 1→6.
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(fromPosition + i, toPosition + i);
                }
            }
        });
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        mAdapter.onBindViewHolder(holder, position);
        // Example: binding 0 to 4 animates each and leaves mLastPosition at 4; scrolling back
        // binds 2 with no animation, and scrolling on to 5 animates again. The mark never goes
        // down, even after items are removed.
        if (position > mLastPosition) {
            animate(holder.itemView);
            mLastPosition = position;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return mAdapter.getItemCount();
    }

    protected void animate(View view) {
        // A recycled view keeps scale 1 from its earlier run, so the half size is set again before
        // each animation.
        view.setScaleX(0.5f);
        view.setScaleY(0.5f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start();
    }
}
