/*
 * Routes a form value to the mapper for its runtime type, either to read text into it or to write
 * it out as text. Each method tests the types in a fixed order and takes the first match, so if
 * one value type extends another, the earlier branch wins. Text values are stored and returned
 * directly without a mapper.
 */
package com.solrafen.norranex.config.values.mapper;

import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.values.SBooleanValue;
import com.solrafen.norranex.config.values.SCalculatedValue;
import com.solrafen.norranex.config.values.SCalendarValue;
import com.solrafen.norranex.config.values.SFileValue;
import com.solrafen.norranex.config.values.SListValue;
import com.solrafen.norranex.config.values.SLocationValue;
import com.solrafen.norranex.config.values.SNumericValue;
import com.solrafen.norranex.config.values.SRadioGroupValue;
import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.config.values.SValue;

public class SValueAdapter {

    /**
     * A value that matches none of the branches is left unchanged, and the text is dropped.
     */
    public static void fromString(SValue element, String str) {
        if (element instanceof STextValue) {
            STextValue value = (STextValue) element;
            value.setTextValue(str);
        } else if (element instanceof SNumericValue) {
            NumericValueMapper.fromString((SNumericValue) element, str);
        } else if (element instanceof SBooleanValue) {
            BooleanValueMapper.fromString((SBooleanValue) element, str);
        } else if (element instanceof SLocationValue) {
            LocationValueMapper.fromString((SLocationValue) element, str);
        } else if (element instanceof SListValue) {
            ListValueMapper.fromString((SListValue) element, str);
        } else if (element instanceof SRadioGroupValue) {
            RadioGroupValueMapper.fromString((SRadioGroupValue) element, str);
        } else if (element instanceof SCalendarValue) {
            CalendarValueMapper.fromString((SCalendarValue) element, str);
        }
    }

    // Creating a value from a control is not supported; always returns null.
    public static SValue fromString(String str, Control control) {
        return null;
    }

    public static String toString(SValue value) {
        // A calculated value prints as the value it wraps. The call recurses, so calculated values
        // nested inside each other are unwrapped too.
        if (value instanceof SCalculatedValue) {
            SValue original = ((SCalculatedValue) value).getCalculatedValue();
            return toString(original);
        } else if (value instanceof STextValue) {
            return ((STextValue)value).getTextValue();
        } else if (value instanceof SNumericValue) {
            return NumericValueMapper.toString((SNumericValue)value);
        } else if (value instanceof SBooleanValue) {
            return BooleanValueMapper.toString((SBooleanValue)value);
        } else if (value instanceof SLocationValue) {
            return LocationValueMapper.toString((SLocationValue)value);
        } else if (value instanceof SListValue) {
            return ListValueMapper.toString((SListValue)value);
        } else if (value instanceof SRadioGroupValue) {
            return RadioGroupValueMapper.toString((SRadioGroupValue)value);
        } else if (value instanceof SCalendarValue) {
            return CalendarValueMapper.toString((SCalendarValue)value);
        } else if (value instanceof SFileValue) {
            return FileValueMapper.toString((SFileValue)value);
        } else {
            // Types with no branch yield null rather than an empty string.
            return null;
        }
    }
}
