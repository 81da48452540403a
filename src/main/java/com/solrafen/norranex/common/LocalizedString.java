package com.solrafen.norranex.common;

import java.io.Serializable;

/**
 * A text that the app's localization may replace: the localization id is looked up first, and the
 * default string is shown when no localized text exists (see Utils.getLocalString).
 */
public final class LocalizedString implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String localizationId;
    private final String defaultString;

    private LocalizedString(String localizationId, String defaultString) {
        this.localizationId = localizationId;
        this.defaultString = defaultString;
    }

    public static LocalizedString from(String localizationId, String defaultString) {
        return new LocalizedString(localizationId, defaultString);
    }

    public String getLocalizationId() {
        return localizationId;
    }

    public String getDefaultString() {
        return defaultString;
    }

    @Override
    public String toString() {
        return defaultString;
    }
}
