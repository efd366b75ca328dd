/*
 * Each Msg's getUser value doubles as the view type, so RecyclerView keeps separate recycled pools
 * per sender and never binds a message into the other sender's layout. Both layouts must contain
 * txtMsg and txtDate, since one ViewHolder serves both.
 */
package com.lanmedex.fajr.adapter.CardAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmedex.fajr.R;
import com.lanmedex.fajr.model.Msg;

import java.util.List;

/**
 * The chat: the student's messages (user 1) and the school's (user 0) each in their own row
 * layout.
 */
public class MessageCardAdapter extends RecyclerView.Adapter<MessageCardAdapter.ViewHolder> {

    private List<Msg> msgList;
    private Context context;

    public MessageCardAdapter(List<Msg> msgList, Context context) {
        this.msgList = msgList;
        this.context = context;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtMsg, txtDate;

        ViewHolder(View itemView) {
            super(itemView);
            txtMsg = itemView.findViewById(R.id.txtMsg);
            txtDate = itemView.findViewById(R.id.txtDate);
        }
    }

    /**
     * Appends to the list given to the constructor and announces only the new last row, e.g. with
     * 3 messages the new one goes to position 3, so earlier rows are not rebound.
     */
    public void addMsg(Msg msg) {
        msgList.add(msg);
        notifyItemInserted(msgList.size() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        return msgList.get(position).getUser();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any value other than 1 falls to the school layout.
        int layout = viewType == 1 ? R.layout.row_msg_student : R.layout.row_msg_school;
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Msg msg = msgList.get(position);
        holder.txtMsg.setText(msg.getMsgText());
        holder.txtDate.setText(msg.getMsgDate());
    }

    @Override
    public int getItemCount() {
        return msgList.size();
    }
}
