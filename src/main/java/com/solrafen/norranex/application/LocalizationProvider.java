package com.solrafen.norranex.application;

/**
 * The loaded app's own texts, by localization id.
 */
public abstract class LocalizationProvider {

    /**
     * @return the text for the key, or null when there is none
     */
    public abstract String get(String key);

    /**
     * Fetches the texts; called once while the app loads.
     */
    public abstract void load();

    /**
     * @return the text for the key, or defaultValue when there is none
     */
    public String get(String key, String defaultValue) {
        String value = get(key);
        return value != null ? value : defaultValue;
    }
}
