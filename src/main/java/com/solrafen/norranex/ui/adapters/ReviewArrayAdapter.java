/*
 * Lists the reviews of a business in the platform's two-line item layout. The first line holds the
 * review text. The second holds the QuestionArrayAdapter.byLine by-line, followed by the rating
 * when the review has one.
 */
package com.solrafen.norranex.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solrafen.norranex.network.transferobjects.Review;

import java.util.List;

/**
 * The reviews of a business: text, author, date and rating.
 */
public class ReviewArrayAdapter extends ArrayAdapter<Review> {

    public ReviewArrayAdapter(Context context, List<Review> reviews) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, reviews);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the row and puts the item's toString in text1, which
        // is then replaced.
        View view = super.getView(position, convertView, parent);
        // A review without a user passes a null name to byLine; a null rating adds nothing after
        // the by-line, and any other rating adds " (rating)".
        Review item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.getText());
        ((TextView) view.findViewById(android.R.id.text2)).setText(QuestionArrayAdapter.byLine(item.getUser() == null ? null : item.getUser().getName(), item.getDate()) + (item.getRating() == null ? "" : " (" + item.getRating() + ")"));
        return view;
    }
}
