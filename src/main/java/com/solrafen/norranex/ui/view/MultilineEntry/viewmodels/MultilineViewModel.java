package com.solrafen.norranex.ui.view.MultilineEntry.viewmodels;

import java.util.List;

/**
 * What a multiline entry row shows: its text lines, in the order of the row's text controls, and
 * the url of its icon (null for no icon, empty for the placeholder icon).
 */
public class MultilineViewModel {
    private final List value;
    private final String iconUrl;

    public MultilineViewModel(List value, String iconUrl) {
        this.value = value;
        this.iconUrl = iconUrl;
    }

    public List getValue() {
        return value;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
