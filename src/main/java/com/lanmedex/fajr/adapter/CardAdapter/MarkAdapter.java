/*
 * Inflates row_mark for each row and fills its three text views from the Ma at that position,
 * reading getName, getMark and getHigh_Mark. The list is kept as given, so which marks show, and
 * in what order, is up to the caller.
 */
package com.lanmedex.fajr.adapter.CardAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmedex.fajr.R;
import com.lanmedex.fajr.model.Ma;

import java.util.List;

/**
 * A row per mark of an exam: the subject, the mark and the highest mark.
 */
public class MarkAdapter extends RecyclerView.Adapter<MarkAdapter.ViewHolder> {

    private Context context;
    private List<Ma> maList;

    public MarkAdapter(Context context, List<Ma> maList) {
        this.context = context;
        this.maList = maList;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Found once when the row is inflated; onBindViewHolder only sets their text, so recycled
         * rows are rewritten in full.
         */
        TextView txtSubject, txtMark, txtHighMark;

        ViewHolder(View itemView) {
            super(itemView);
            txtSubject = itemView.findViewById(R.id.txtSubject);
            txtMark = itemView.findViewById(R.id.txtMark);
            txtHighMark = itemView.findViewById(R.id.txtHighMark);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_mark, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Ma ma = maList.get(position);
        holder.txtSubject.setText(ma.getName());
        holder.txtMark.setText(ma.getMark());
        holder.txtHighMark.setText(ma.getHigh_Mark());
    }

    @Override
    public int getItemCount() {
        return maList.size();
    }
}
