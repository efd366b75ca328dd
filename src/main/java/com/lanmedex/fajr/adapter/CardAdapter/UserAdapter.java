/*
 * Lists UserNotifyCount rows in row_user views, binding each account's full name and count. The
 * click listener is re-set on every bind with the row's current account, so a recycled row reports
 * the account it now shows, not an earlier one.
 */
package com.lanmedex.fajr.adapter.CardAdapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmedex.fajr.R;
import com.lanmedex.fajr.model.UserNotifyCount;

import java.util.List;

/**
 * A row per stored account: its name and the number of its notifications. A tap hands the
 * account to the listener.
 */
public class UserAdapter extends RecyclerView.Adapter<UserAdapter.ViewHolder> {

    public interface OnUserClickListener {
        void onUserClick(UserNotifyCount user);
    }

    private List<UserNotifyCount> userList;
    private OnUserClickListener listener;

    public UserAdapter(List<UserNotifyCount> userList, OnUserClickListener listener) {
        this.userList = userList;
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtName, txtCount;

        ViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            txtCount = itemView.findViewById(R.id.txtCount);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context, so no context is stored.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_user, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final UserNotifyCount user = userList.get(position);
        holder.txtName.setText(user.getFullName());
        // String.valueOf is needed because setText with an int looks up a string resource by that
        // id.
        holder.txtCount.setText(String.valueOf(user.getCount()));
        // The lambda captures this account; listener must be non-null when a row is tapped.
        holder.itemView.setOnClickListener(v -> listener.onUserClick(user));
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }
}
