/*
 * Writes a generic value as one string. SValueAdapter first converts the value to text, which is
 * then formatted by its form control: currency text inputs go through the currency conversion,
 * payment fields are masked by field type, and anything else is written as is.
 */
package com.solrafen.norranex.json.adapters.values;

import com.google.gson.stream.JsonWriter;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.DataType;
import com.solrafen.norranex.config.controls.HasPaymentField;
import com.solrafen.norranex.config.controls.TextInput;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.mapper.SValueAdapter;
import com.solrafen.norranex.utils.Utils;

import java.io.IOException;

public class SValueSerializer extends SValueSerializerBase<SValue>{


    public SValueSerializer(UniversalForm formControl) {
        super(formControl);
    }

    private String getValueByPaymentFieldType(String fieldType, String currentValue) {
        // A switch on a null String throws NullPointerException, and an unlisted field type leaves
        // the value unchanged.
        switch (fieldType) {
            case "code":
            case "expirationMonth":
            case "expirationYear":
                // Every character, line breaks included because of (?s), becomes an asterisk, so
                // only the length survives: "123" becomes "***".
                currentValue = currentValue.replaceAll("(?s).","*");
                break;
            case "cardNumber":
                // Spaces and dashes are removed first so that the mask's positions line up with
                // digits.
                currentValue = currentValue.trim().replaceAll("\\s+|-","");
                // Example: "4111 1111 1111 1234" becomes "4111111111111234", and then "**** ****
                // **** 1234".
                currentValue = maskNumber(currentValue, "**** **** **** ####");
                break;
            default:
                break;
        }
        return currentValue;
    }

    // '#' copies the next digit, '*' hides the next digit, other mask characters are copied as is.
    public static String maskNumber(String number, String mask) {
        StringBuilder masked = new StringBuilder();
        int index = 0;
        for(int i=0; i < mask.length(); i++) {
            char c = mask.charAt(i);
            if(c == '#') {
                // A '#' past the end of the number writes nothing but still advances, and a '*' is
                // written even with no digit left; digits beyond the mask are dropped. Example:
                // "12" with "**** ####" gives "**** ".
                if(index < number.length()) masked.append(number.charAt(index));
                index++;
            } else if(c == '*') {
                masked.append(c);
                index++;
            } else {
                masked.append(c);
            }
        }
        return masked.toString();
    }


    @Override
    protected void writeValue(JsonWriter out, SValue value) throws IOException {
        String convertedValue;
        // control is null when no control matches; both instanceof checks then fail, and the plain
        // string is written.
        Control control = formControl.getControlByControlId(value.getControlId());
        String stringValue= SValueAdapter.toString(value);
        // Currency comes first, so a control that is both a currency TextInput and a payment field
        // is only converted to currency.
        if (control instanceof TextInput && DataType.CURRENCY.equals(((TextInput) control).getDataType())) {
            convertedValue = Utils.convertBigDecimalToCurrency(stringValue);
        } else if (control instanceof HasPaymentField) {
            convertedValue = getValueByPaymentFieldType(((HasPaymentField) control).getPaymentFieldType(), stringValue);
        } else {
            convertedValue = stringValue;
        }
        out.value(convertedValue);
    }
}
