package com.solrafen.norranex.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The rows of a choice dialog: every item with a check mark, single or multiple selection, and
 * a text filter over the item labels. Checks are kept per item (by its position among all items),
 * so they survive filtering; the "not filtered" positions are positions among all items.
 */
public class FilteredChoiceListAdapter extends BaseAdapter {

    /**
     * Maps an item to the key stored as the selection and to the label the row shows.
     */
    public interface ChooseItemTransformer {
        String getKey(Object item);

        String getLabel(Object item);

        Set getKeys(Set items);

        Set getLabels(Set items);
    }

    public interface ChoicesListener {
        /**
         * position is the item's position among all items.
         */
        void itemCheckedChanged(FilteredChoiceListAdapter adapter, int position, boolean checked);

        /**
         * The checks were replaced as a whole.
         */
        void choicesListChanged(FilteredChoiceListAdapter adapter);
    }

    private final LayoutInflater inflater;
    private final boolean isMultiple;
    private final List items;
    private final boolean[] checked;
    private final ChooseItemTransformer transformer;
    /**
     * Positions among all items of the rows shown.
     */
    private final List<Integer> visiblePositions = new ArrayList<>();
    private ChoicesListener choicesListener;

    /**
     * @param checkedKeys the keys to check at the start; null checks nothing
     */
    public FilteredChoiceListAdapter(Context context, boolean isMultiple, Collection items, Set checkedKeys,
                                     ChooseItemTransformer transformer) {
        this.inflater = LayoutInflater.from(context);
        this.isMultiple = isMultiple;
        this.items = items == null ? new ArrayList() : new ArrayList(items);
        this.checked = new boolean[this.items.size()];
        this.transformer = transformer;
        resetVisible();
        applyCheckedKeys(checkedKeys);
    }

    private void resetVisible() {
        visiblePositions.clear();
        for (int i = 0; i < items.size(); i++) {
            visiblePositions.add(i);
        }
    }

    private void applyCheckedKeys(Set keys) {
        for (int i = 0; i < items.size(); i++) {
            checked[i] = keys != null && keys.contains(transformer.getKey(items.get(i)));
            if (checked[i] && !isMultiple) {
                // Single selection keeps the first match only.
                keys = null;
            }
        }
    }

    public void setChoicesListener(ChoicesListener choicesListener) {
        this.choicesListener = choicesListener;
    }

    /**
     * Checks the items whose keys are in the set, unchecking the others; null unchecks all.
     */
    public void setCheckedKeys(Set keys) {
        applyCheckedKeys(keys);
        notifyDataSetChanged();
        if (choicesListener != null) {
            choicesListener.choicesListChanged(this);
        }
    }

    /**
     * The checked items, in list order.
     */
    public Set getCheckedItems() {
        Set result = new LinkedHashSet();
        for (int i = 0; i < items.size(); i++) {
            if (checked[i]) {
                result.add(items.get(i));
            }
        }
        return result;
    }

    public boolean isChecked(Object item) {
        int position = items.indexOf(item);
        return position >= 0 && checked[position];
    }

    public Object getNotFilteredItem(int position) {
        return items.get(position);
    }

    public long getNotFilteredItemId(int position) {
        return position;
    }

    /**
     * Checks or unchecks an item given by its position among all items. In single selection,
     * checking one unchecks the one before.
     */
    public void setNonFilteredItemCheck(int position, boolean isChecked) {
        if (checked[position] == isChecked) {
            return;
        }
        if (isChecked && !isMultiple) {
            for (int i = 0; i < checked.length; i++) {
                if (checked[i]) {
                    checked[i] = false;
                    notifyChecked(i, false);
                }
            }
        }
        checked[position] = isChecked;
        notifyDataSetChanged();
        notifyChecked(position, isChecked);
    }

    private void notifyChecked(int position, boolean isChecked) {
        if (choicesListener != null) {
            choicesListener.itemCheckedChanged(this, position, isChecked);
        }
    }

    /**
     * Shows only the items whose label contains the text, ignoring case.
     */
    public void filter(String text) {
        String needle = text == null ? "" : text.toLowerCase();
        visiblePositions.clear();
        for (int i = 0; i < items.size(); i++) {
            String label = transformer.getLabel(items.get(i));
            if (needle.isEmpty() || (label != null && label.toLowerCase().contains(needle))) {
                visiblePositions.add(i);
            }
        }
        notifyDataSetChanged();
    }

    public void clearFilter() {
        resetVisible();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visiblePositions.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(visiblePositions.get(position));
    }

    @Override
    public long getItemId(int position) {
        return visiblePositions.get(position);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) convertView;
        if (view == null) {
            view = (CheckedTextView) inflater.inflate(isMultiple
                    ? android.R.layout.simple_list_item_multiple_choice
                    : android.R.layout.simple_list_item_single_choice, parent, false);
        }
        final int realPosition = visiblePositions.get(position);
        String label = transformer.getLabel(items.get(realPosition));
        view.setText(label != null ? label : "");
        view.setChecked(checked[realPosition]);
        view.setOnClickListener(v -> setNonFilteredItemCheck(realPosition, !checked[realPosition]));
        return view;
    }
}
