package com.solrafen.norranex.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Set;

/**
 * Text helpers that commons-lang3's StringUtils lacks.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * A DecimalFormat for the pattern that writes "." as the decimal separator and no grouping
     * separator, whatever the device locale, so its output can be parsed back and put into
     * formulas and coordinates.
     */
    public static DecimalFormat createFormatWithDecimalSeparator(String pattern) {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
        DecimalFormat format = new DecimalFormat(pattern, symbols);
        format.setGroupingUsed(false);
        return format;
    }

    /**
     * Whether the set holds the text, both compared without surrounding spaces.
     */
    public static boolean containsTrimSpaces(Set<?> set, String text) {
        String wanted = text == null ? null : text.trim();
        for (Object item : set) {
            String value = item == null ? null : item.toString().trim();
            if (value == null ? wanted == null : value.equals(wanted)) {
                return true;
            }
        }
        return false;
    }
}
