/*
 * Base adapter that shows a filtered subset of a backing list, with subclasses deciding matches in
 * isItemSatisfyFilter against lowercase filter text. The inner Filter copies the backing list
 * under locker on a worker thread, keeps matching items, and records each match's original index.
 * publishResults then swaps the new list in on the UI thread. add and remove change the backing
 * list under the lock and rerun the last filter string, so getCount and getItem reflect the old
 * list until results are published.
 */
package com.solrafen.norranex.ui.adapters;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class FilteredItemsAdapterBase extends BaseAdapter implements Filterable {

    /**
     * The caller's list itself, assigned without copying, so add and remove here also change the
     * caller's list.
     */
    private List items;

    /**
     * Starts as a copy of every item and is replaced wholesale by each publishResults.
     */
    private ArrayList filteredItems;
    /**
     * Keys are positions in the filtered list and values are positions in items; remove(int) reads
     * it while a filter is active.
     */
    private HashMap filteredToRealMap;

    private Filter filter;
    private boolean isFiltered = false;
    private String filterString = "";
    private final Object locker = new Object();
    /**
     * When false, every pass returns all items and isFiltered stays false.
     */
    private boolean canBeFiltered = true;
    protected Context context;

    public FilteredItemsAdapterBase(final Context context, final List items) {
        this.context = context;
        this.items = items;
        filteredItems = new ArrayList(items);
        filteredToRealMap = new HashMap();
    }

    private class ItemsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence filterValue) {
            FilterResults results = new FilterResults();

            // A null backing list is rebuilt from the currently shown items before filtering.
            if (items == null) {
                synchronized (locker) {
                    items = new ArrayList(FilteredItemsAdapterBase.this.filteredItems);
                }
            }

            List items = FilteredItemsAdapterBase.this.items;

            // A null or empty filter, or disabled filtering, yields a copy of the whole list.
            if (filterValue == null || filterValue.length() == 0 || !canBeFiltered)
            {
                synchronized(locker){
                    ArrayList list = new ArrayList(FilteredItemsAdapterBase.this.items);
                    results.values = list;
                    results.count = list.size();
                }
            }else{

                // For items [a, bb, ab] with filter "A", the text becomes "a". If the subclass
                // matches by containment, newValues becomes [a, ab] and the map gets 0→0 and 1→2.
                String nullSafeFilterValue = filterValue.toString().toLowerCase();
                final List nonNullElements;
                synchronized (locker) {
                    nonNullElements = new ArrayList(items);
                }
                final int size = nonNullElements.size();
                final ArrayList newValues = new ArrayList(size);
                for (int i = 0; i < size; i++) {
                    final Object element = nonNullElements.get(i);
                    if (isItemSatisfyFilter(element, nullSafeFilterValue)) {
                        newValues.add(element);
                        synchronized (locker) {
                            filteredToRealMap.put(newValues.size() - 1, i);
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
         }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // isFiltered is true only for non-empty text while filtering is allowed; zero results
            // call notifyDataSetInvalidated instead of notifyDataSetChanged.
            filteredItems = (ArrayList) results.values;
            filterString = contraint == null ? "" : contraint.toString();
            isFiltered = canBeFiltered && filterString.length() > 0;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Reruns the last published filter text so that the shown list follows changes to the backing
     * list.
     */
    private void applyFilter() {
        getFilter().filter(filterString);
    }

    public void add(int position, Object object) {
        synchronized (locker) {
            items.add(position, object);
        }
        applyFilter();
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ItemsFilter();
        }
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List getNonFilteredItems() {
        synchronized (locker) {
            return new ArrayList(items);
        }
    }

    public abstract boolean isItemSatisfyFilter(Object item, String filterValue);

    public void remove(int position) {
        synchronized (locker) {
            // While filtered, the shown position is translated to the backing index through the
            // map; otherwise both positions are equal.
            int pos = isFiltered ? (Integer) filteredToRealMap.get(position) : position;
            items.remove(pos);
        }
        applyFilter();
    }

    public void remove(Object object) {
        synchronized (locker) {
            // Removes the first element equal to object, if any.
            items.remove(object);
        }
        applyFilter();
    }

    public void setCanBeFiltered(boolean canBeFiltered) {
        // Takes effect on the next filter pass, such as the one started by add or remove.
        this.canBeFiltered = canBeFiltered;
    }
}
