/*
 * Feeds a List<Qu> to CardAdapter unchanged, so rows use CardAdapter's title and date binding and
 * card_row layout.
 */
package com.lanmedex.fajr.adapter.CardAdapter;

import android.content.Context;

import com.lanmedex.fajr.model.Qu;

import java.util.List;

/**
 * A card per voting question, with its text and date.
 */
public class CardQuestionAdapter extends CardAdapter {

    public CardQuestionAdapter(Context context, List<Qu> quList) {
        super(context, quList);
    }
}
