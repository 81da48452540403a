/*
 * Parses decimal text into a BigDecimal using US number conventions, and prints a number back in
 * plain notation.
 */
package com.solrafen.norranex.config.values.mapper;

import com.solrafen.norranex.config.values.SNumericValue;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class NumericValueMapper {

    public static BigDecimal toValue(String str) {
        try {
            if (StringUtils.isNotBlank(str)) {
                // In US format '.' is the decimal point and ',' is grouping, so "1,234.5" parses
                // to 1234.5. setParseBigDecimal avoids rounding through double.
                DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                decimalFormat.setParseBigDecimal(true);
                // Parsing stops at the first character it cannot use, so "12abc" gives 12. Text
                // with no leading number throws, is logged, and yields null.
                return (BigDecimal) decimalFormat.parse(str);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }

    public static void fromString(SNumericValue value, String str) {
        BigDecimal val = toValue(str);
        value.setDecimalValue(val);
    }

    public static String toString(SNumericValue value) {
        if (value.decimalValue() != null) {
            // toPlainString avoids exponent form, so 1E+3 prints as "1000".
            return value.decimalValue().toPlainString();
        }
        // A missing number gives null, not an empty string.
        return null;
    }

    public static BigDecimal toValue(int i) {
        return BigDecimal.valueOf(i);
    }
}
