/*
 * Binds each answer to a radio button. In choosing mode a click stores the answer's ID in the
 * static aID and rebinds all rows, so only the clicked one shows checked. In display mode the
 * buttons are disabled and show each answer's own checked flag. Because aID is static, it outlives
 * the adapter and other screens can read it.
 */
package com.lanmedex.fajr.adapter.CardAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.lanmedex.fajr.R;
import com.lanmedex.fajr.model.An;

import java.util.List;

/**
 * The answers of a voting question. When visible the student chooses one of them; when not, each
 * shows whether it is the checked one.
 */
public class AnswerAdapter extends RecyclerView.Adapter<AnswerAdapter.ViewHolder> {

    /**
     * The ID of the answer chosen in the list now shown; null until one is chosen. A list that only
     * shows the answers keeps it: AnswerActivity shows one after the first vote request returns and
     * still sends and stores aID when the second returns.
     */
    public static String aID;

    private Context context;
    private List<An> anList;
    private boolean visible;

    public AnswerAdapter(Context context, List<An> anList, boolean visible) {
        this.context = context;
        this.anList = anList;
        this.visible = visible;
        // Only a choosing list clears the earlier choice; a display-only list keeps it.
        if (visible) {
            aID = null;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        RadioButton rbAnswer;

        ViewHolder(View itemView) {
            super(itemView);
            rbAnswer = itemView.findViewById(R.id.rbAnswer);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_answer, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final An an = anList.get(position);
        holder.rbAnswer.setText(an.getContent());
        holder.rbAnswer.setEnabled(visible);
        if (visible) {
            // The checked state is set on every bind because holders are recycled; comparing
            // against a null aID checks nothing.
            holder.rbAnswer.setChecked(an.getID().equals(aID));
            holder.rbAnswer.setOnClickListener(v -> {
                aID = an.getID();
                // Rebinding every row is what unchecks the button chosen before, since each row's
                // state comes only from aID.
                notifyDataSetChanged();
            });
        } else {
            holder.rbAnswer.setChecked(an.getChecked());
        }
    }

    @Override
    public int getItemCount() {
        return anList.size();
    }
}
