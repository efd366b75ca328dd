/*
 * Binds NEN items into card_row views, one card each showing the item's title and date. Its nested
 * ViewHolder is shared: CardAdapter builds and fills rows through create and bind, so a change to
 * card_row's ids or to bind affects every card list.
 */
package com.lanmedex.fajr.adapter.CardAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmedex.fajr.R;
import com.lanmedex.fajr.model.NEN;

import java.util.List;

/**
 * A card per news, advice or note item, with its title and date.
 */
public class CardViewAdapter extends RecyclerView.Adapter<CardViewAdapter.ViewHolder> {

    private Context context;
    private List<NEN> nenList;

    public CardViewAdapter(Context context, List<NEN> nenList) {
        this.context = context;
        this.nenList = nenList;
    }

    /**
     * The card_row views; the other title and date lists use it too.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per inflated view, so rebinding a recycled row skips findViewById.
         */
        TextView txtTitle, txtDate;

        public ViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtDate = itemView.findViewById(R.id.txtDate);
        }

        static ViewHolder create(Context context, ViewGroup parent) {
            // Passing parent with attachToRoot false gives the row the parent's layout params
            // while leaving the attaching to RecyclerView, which fails on a view that already has
            // a parent.
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.card_row, parent, false));
        }

        void bind(String title, String date) {
            txtTitle.setText(title);
            txtDate.setText(date);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolder.create(context, parent);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NEN nen = nenList.get(position);
        holder.bind(nen.getTitle(), nen.getDate());
    }

    @Override
    public int getItemCount() {
        return nenList.size();
    }
}
