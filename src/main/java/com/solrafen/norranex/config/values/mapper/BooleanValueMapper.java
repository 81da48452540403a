/*
 * Converts a boolean form value to and from text, using the value's own yes and no strings.
 */
package com.solrafen.norranex.config.values.mapper;

import com.solrafen.norranex.config.values.SBooleanValue;

public class BooleanValueMapper {

    public static void fromString(SBooleanValue value, String str) {
        // Only a case-insensitive match of the yes string checks the value; any other text,
        // including the no string, unchecks it.
        value.setChecked(value.getYesValue().equalsIgnoreCase(str));
    }

    public static String toString(SBooleanValue value) {
        return value.isChecked() ? value.getYesValue() : value.getNoValue();
    }

    public static boolean toValue(String str) {
        // True only for "true" in any letter case; null or any other text gives false.
        return Boolean.valueOf(str);
    }
}
