package com.solrafen.norranex.config.values;

import java.util.ArrayList;
import java.util.List;

/**
 * A value holding an ordered list of items. It is empty while the list is empty.
 */
public abstract class SDataSetValue<T> extends SValue {

    private static final long serialVersionUID = 1L;

    private List<T> data = new ArrayList<>();

    public SDataSetValue() {
    }

    public SDataSetValue(String controlId) {
        super(controlId);
    }

    public void addDataItem(T item) {
        data.add(item);
    }

    @Override
    public void clear() {
        data.clear();
    }

    /**
     * The copy gets its own list holding the same items.
     */
    protected void copyTo(SDataSetValue<T> value) {
        super.copyTo(value);
        value.data = new ArrayList<>(data);
    }

    public List<T> getData() {
        return data;
    }

    @Override
    public boolean isEmpty() {
        return data.isEmpty();
    }

    /**
     * The list is kept as given and must not be null.
     */
    public void setData(List<T> data) {
        this.data = data;
    }
}
