/*
 * Shows ALBTEMV items as cards by passing each one's title and date to the holder CardViewAdapter
 * defines, so these lists share its card_row layout and binding code.
 */
package com.lanmedex.fajr.adapter.CardAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.lanmedex.fajr.model.ALBTEMV;

import java.util.List;

/**
 * A card per absence, late, quiz or exam row, with its title and date.
 */
public class CardAdapter extends RecyclerView.Adapter<CardViewAdapter.ViewHolder> {

    private Context context;
    /**
     * The wildcard lets a subclass pass a list of a subtype, as CardQuestionAdapter does with
     * List<Qu>.
     */
    private List<? extends ALBTEMV> albtemvList;

    public CardAdapter(Context context, List<? extends ALBTEMV> albtemvList) {
        this.context = context;
        this.albtemvList = albtemvList;
    }

    @Override
    public CardViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return CardViewAdapter.ViewHolder.create(context, parent);
    }

    @Override
    public void onBindViewHolder(CardViewAdapter.ViewHolder holder, int position) {
        ALBTEMV item = albtemvList.get(position);
        holder.bind(item.getTitle(), item.getDate());
    }

    @Override
    public int getItemCount() {
        return albtemvList.size();
    }
}
