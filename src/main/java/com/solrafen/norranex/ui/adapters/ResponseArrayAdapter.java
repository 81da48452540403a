/*
 * Lists the responses to a community question in the platform's two-line item layout. The first
 * line holds the response text. The second holds a by-line built by QuestionArrayAdapter.byLine
 * from the author's name and the date.
 */
package com.solrafen.norranex.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solrafen.norranex.network.transferobjects.CommunityResponse;

import java.util.List;

/**
 * The responses to a community question, each with its author and date.
 */
public class ResponseArrayAdapter extends ArrayAdapter<CommunityResponse> {

    public ResponseArrayAdapter(Context context, List<CommunityResponse> responses) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, responses);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the row and puts the item's toString in text1; both
        // lines are then set by hand.
        View view = super.getView(position, convertView, parent);
        // A response without a user passes a null name to byLine.
        CommunityResponse item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.getText());
        ((TextView) view.findViewById(android.R.id.text2)).setText(QuestionArrayAdapter.byLine(item.getUser() == null ? null : item.getUser().getName(), item.getDate()));
        return view;
    }
}
