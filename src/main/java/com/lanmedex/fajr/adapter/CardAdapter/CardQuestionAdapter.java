package com.lanmedex.fajr.adapter.CardAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.lanmedex.fajr.model.Qu;

import java.util.List;

/**
 * A card per voting question, with its text and date.
 */
public class CardQuestionAdapter extends RecyclerView.Adapter<CardViewAdapter.ViewHolder> {

    private Context context;
    private List<Qu> quList;

    public CardQuestionAdapter(Context context, List<Qu> quList) {
        this.context = context;
        this.quList = quList;
    }

    @Override
    public CardViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return CardViewAdapter.ViewHolder.create(context, parent);
    }

    @Override
    public void onBindViewHolder(CardViewAdapter.ViewHolder holder, int position) {
        Qu item = quList.get(position);
        holder.bind(item.getTitle(), item.getDate());
    }

    @Override
    public int getItemCount() {
        return quList.size();
    }
}
