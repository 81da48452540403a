/*
 * Maps a radio group to the text of its checked option, and checks the option whose text matches.
 */
package com.solrafen.norranex.config.values.mapper;

import com.solrafen.norranex.config.values.SRadioGroupValue;
import com.solrafen.norranex.config.values.SRadioInputValue;

public class RadioGroupValueMapper {

    public static void fromString(SRadioGroupValue value, String str) {
        for (SRadioInputValue radioValue : value.getValues()) {
            // The match is exact and case-sensitive. Text that matches no option unchecks all of
            // them, and options sharing the same text would all be checked.
            radioValue.setChecked(radioValue.getTextValue().equals(str));
        }
    }

    public static String toString(SRadioGroupValue value) {
        for (SRadioInputValue radioValue : value.getValues()) {
            // Returns the first checked option's text, or "" when none is checked.
            if (radioValue.isChecked())
                return radioValue.getTextValue();
        }
        return "";
    }
}
