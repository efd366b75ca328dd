/*
 * Adds nothing to CardViewAdapter: NEN items still bind their title and date into card_row.
 */
package com.lanmedex.fajr.adapter.CardAdapter;

import android.content.Context;

import com.lanmedex.fajr.model.NEN;

import java.util.List;

/**
 * A card per private message, with its text and date.
 */
public class CardViewMsgAdapter extends CardViewAdapter {

    public CardViewMsgAdapter(Context context, List<NEN> nenList) {
        super(context, nenList);
    }
}
