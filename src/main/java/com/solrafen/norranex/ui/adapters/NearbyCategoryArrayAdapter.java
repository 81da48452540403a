package com.solrafen.norranex.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solrafen.norranex.config.controls.Category;

import java.util.List;

/**
 * The nearby categories, by name.
 */
public class NearbyCategoryArrayAdapter extends ArrayAdapter<Category> {

    public NearbyCategoryArrayAdapter(Context context, List<Category> categories) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, categories);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Category item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.getName());
        view.findViewById(android.R.id.text2).setVisibility(View.GONE);
        return view;
    }
}
