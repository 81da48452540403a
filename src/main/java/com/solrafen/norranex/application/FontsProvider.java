package com.solrafen.norranex.application;

import android.graphics.Typeface;

/**
 * Typefaces by font name.
 */
public interface FontsProvider {

    /**
     * @return the typeface of the first of the names that is available (null names are skipped),
     * or null when none is
     */
    Typeface getTypeFaceOneOf(String... fonts);
}
