/*
 * Checks the string conversions that SValueAdapter, CardInputValueMapper and SValueSerializer
 * apply to control values: booleans, counts, calculated values, card input and card number masks.
 * It also checks that cloning a value onto another control keeps its content under the new control
 * id. Each test writes a string into a value and reads back the stored state or the string it
 * produces.
 */
package com.solrafen.norranex.config.values.mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solrafen.norranex.config.controls.DataType;
import com.solrafen.norranex.config.values.SBooleanValue;
import com.solrafen.norranex.config.values.SCalculatedValue;
import com.solrafen.norranex.config.values.SCardInputValue;
import com.solrafen.norranex.config.values.SCountValue;
import com.solrafen.norranex.config.values.SPdfButtonValue;
import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.json.adapters.values.SValueSerializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The string conversions of values that submissions and formulas go through. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SValueAdapterTest {

    @Test
    public void booleanTakesItsYesTextAndAnythingElseUnchecks() {
        SBooleanValue value = new SBooleanValue("agree");
        value.setYesValue("Yes");
        value.setNoValue("No");
        // "YES" matches the yes text "Yes" regardless of case, so the value is checked, and
        // toString gives back the configured yes text.
        SValueAdapter.fromString(value, "YES");
        assertTrue(value.isChecked());
        assertEquals("Yes", SValueAdapter.toString(value));
        // Any text other than the yes text unchecks the value, which then prints as the configured
        // no text.
        SValueAdapter.fromString(value, "maybe");
        assertEquals("No", SValueAdapter.toString(value));
    }

    @Test
    public void countReadsUsNumbersAndForgetsWhatIsNoNumber() {
        SCountValue value = new SCountValue("count");
        // The grouping comma of "1,234.5" is dropped, so the count holds 1234.5.
        SValueAdapter.fromString(value, "1,234.5");
        assertEquals("1234.5", SValueAdapter.toString(value));
        // A string that is not a number empties the value instead of throwing, and an empty count
        // prints as null.
        SValueAdapter.fromString(value, "abc");
        assertTrue(value.isEmpty());
        assertNull(SValueAdapter.toString(value));
    }

    @Test
    public void calculatedValueReadsAsItsResult() {
        SCountValue result = new SCountValue("total");
        SValueAdapter.fromString(result, "42");
        // A calculated value prints as its result value, and one without a result prints as null.
        SCalculatedValue value = new SCalculatedValue("total", DataType.NUMBER);
        value.setCalculatedValue(result);
        assertEquals("42", SValueAdapter.toString(value));
        assertNull(SValueAdapter.toString(new SCalculatedValue("total", DataType.NUMBER)));
    }

    @Test
    public void cardNeedsAllFourParts() {
        SCardInputValue fresh = new SCardInputValue("card");
        // A fresh card value has no credit card set, and reading four "&"-separated parts gives it
        // one whose number is the first part.
        CardInputValueMapper.fromString(fresh, "4111&25&01&123");
        assertEquals("4111", fresh.getCreditCard().getNumber());

        SCardInputValue value = new SCardInputValue("card");
        // The existing card with number "1" is overwritten by the parsed parts, the last of which
        // is the CVC.
        value.setCreditCard(new SCardInputValue.CreditCard().setNumber("1"));
        CardInputValueMapper.fromString(value, "4111&25&01&123");
        assertEquals("4111", value.getCreditCard().getNumber());
        assertEquals("123", value.getCreditCard().getCvc());
        // When the fourth part is empty, the whole card value becomes empty.
        CardInputValueMapper.fromString(value, "4111&25&01&");
        assertTrue(value.isEmpty());
    }

    @Test
    public void aSubmittedCardNumberShorterThanTheMaskIsMaskedToo() {
        // The 15-digit number meets a mask with 16 digit places; the result keeps the mask's
        // grouping, stars the first twelve places and shows only the last three digits.
        assertEquals("**** **** **** 005", SValueSerializer.maskNumber("378282246310005", "**** **** **** ####"));
    }

    @Test
    public void aTextCopiedIntoAnotherFieldTakesThatFieldsId() {
        STextValue text = new STextValue("source");
        text.setTextValue("Main St");
        // The clone keeps the text but takes the id it is given, and the PDF button value does the
        // same with no content of its own.
        STextValue copy = text.clone("target");
        assertEquals("target", copy.getControlId());
        assertEquals("Main St", copy.getTextValue());
        assertEquals("target", new SPdfButtonValue("source").clone("target").getControlId());
    }
}
