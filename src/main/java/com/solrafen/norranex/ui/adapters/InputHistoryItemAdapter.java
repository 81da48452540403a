package com.solrafen.norranex.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * The values previously entered into an input, offered in its drop-down; the typed text filters
 * them to those that contain it, ignoring case.
 */
public class InputHistoryItemAdapter extends FilteredItemsAdapterBase {

    public InputHistoryItemAdapter(Context context, List<String> items) {
        super(context, items);
    }

    @Override
    public boolean isItemSatisfyFilter(Object item, String filterValue) {
        return item != null && item.toString().toLowerCase().contains(filterValue);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(String.valueOf(getItem(position)));
        return view;
    }
}
