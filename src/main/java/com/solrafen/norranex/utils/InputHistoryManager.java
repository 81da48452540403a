package com.solrafen.norranex.utils;

import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.interfaces.HasInputHistory;
import com.solrafen.norranex.preferences.AppPrefs;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * What the user typed into a control before, kept per control in the app preferences (most recent
 * first, without repeats) and offered by inputs that show a history.
 */
public final class InputHistoryManager {
    /** How many entries are kept per control. */
    private static final int MAX_ITEMS = 10;

    private InputHistoryManager() {
    }

    private static AppPrefs prefs() {
        return NorranexApplication.getInstance().getAppModule().getAppPrefsProvider().getAppPrefs();
    }

    /**
     * Fills the input's history with the entries kept for the control, if its history is on.
     */
    public static void setInputHistory(String controlId, HasInputHistory input) {
        if (!input.isHistoryEnabled()) {
            return;
        }
        for (Object item : prefs().getHistoryForControl(controlId)) {
            input.addHistoryItem((String) item);
        }
    }

    /**
     * Keeps a value as the newest entry of the control's history; a blank value is not kept.
     */
    public static void addToHistory(String controlId, String value) {
        if (StringUtils.isBlank(value)) {
            return;
        }
        AppPrefs prefs = prefs();
        List<String> history = new ArrayList<>();
        for (Object item : prefs.getHistoryForControl(controlId)) {
            history.add((String) item);
        }
        history.remove(value);
        history.add(0, value);
        while (history.size() > MAX_ITEMS) {
            history.remove(history.size() - 1);
        }
        prefs.setHistoryForControl(controlId, history);
    }

    /**
     * Keeps the text now in the input (e.g. a search just run) and shows it in the input's
     * history at once.
     */
    public static void addInputHistory(String controlId, HasInputHistory input) {
        String text = input.getCurrentValue() == null ? "" : input.getCurrentValue().trim();
        if (StringUtils.isBlank(text)) {
            return;
        }
        boolean known = input.getHistoryItems() != null && input.getHistoryItems().contains(text);
        addToHistory(controlId, text);
        if (!known) {
            input.addHistoryItem(text);
        }
    }
}
