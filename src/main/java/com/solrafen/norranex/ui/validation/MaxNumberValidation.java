/*
 * Fails a value that cannot be read as a number or that is greater than maxNumber. Numeric values
 * supply their decimal directly, text is parsed with the default locale's number format, and any
 * other type is rejected as non-numeric.
 */
package com.solrafen.norranex.ui.validation;

import com.solrafen.norranex.common.LocalizedString;
import com.solrafen.norranex.config.values.SNumericValue;
import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.config.values.SValue;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

public class MaxNumberValidation extends AbstractValidation {
    private BigDecimal maxNumber;

    public MaxNumberValidation(BigDecimal maxNumber) {
        this.maxNumber = maxNumber;
    }

    private LocalizedString getMaxNumberReachedErrorMessage() {
        return LocalizedString.from("maxNumberReached",
                "Numbers up to " + maxNumber.stripTrailingZeros().toPlainString());
    }

    private LocalizedString getNonNumberErrorMessage() {
        return LocalizedString.from("numericValueRequired", "Numeric value required");
    }

    @Override
    protected ValidationResult validateInternal(SValue value) {
        BigDecimal number = null;
        if (value instanceof SNumericValue) {
            number = ((SNumericValue)value).decimalValue();
        } else if (value instanceof STextValue) {
            String text = ((STextValue)value).getTextValue();
            try {
                DecimalFormat format = (DecimalFormat) NumberFormat.getInstance();
                // Parsing to BigDecimal keeps the exact digits instead of going through a double;
                // parse reads from the start and may stop early, so in an English locale "1,000"
                // gives 1000 and "12abc" gives 12.
                format.setParseBigDecimal(true);
                number = (BigDecimal) format.parse(text);
            } catch (ParseException e) {
                return new ValidationResult(1, getNonNumberErrorMessage());
            }
        }

        if (number == null) {
            return new ValidationResult(1, getNonNumberErrorMessage());
        }
        // compareTo ignores scale, so 10.00 against a limit of 10 counts as equal and passes.
        return number.compareTo(maxNumber) <= 0 ?
                ValidationResult.OK :
                new ValidationResult(1, getMaxNumberReachedErrorMessage());
    }
}
