package com.solrafen.norranex.interfaces;

import com.solrafen.norranex.ui.adapters.FilteredItemsAdapterBase;

import java.util.List;

/**
 * A text input that offers the values previously entered into it. InputHistoryManager fills the
 * history and records the current value.
 */
public interface HasInputHistory {

    String getControlId();

    String getCurrentValue();

    List<?> getHistoryItems();

    void addHistoryItem(String item);

    void removeHistoryItem(int position);

    void setHistoryAdapter(FilteredItemsAdapterBase adapter);

    boolean isHistoryEnabled();

    void setHistoryEnabled(boolean enabled);
}
