package com.solrafen.norranex.payments.util;

import com.solrafen.norranex.payments.CreditCardImpl;

import java.util.Calendar;

/**
 * Checks card data before it is sent: the brand from the number's prefix, the number's length
 * for that brand and its Luhn check digit, the expiry date and the CVC.
 */
public class CreditCardValidator {

    public static final String AMERICAN_EXPRESS = "American Express";
    public static final String DISCOVER = "Discover";
    public static final String DINERS_CLUB = "Diners Club";
    public static final String JCB = "JCB";
    public static final String MASTERCARD = "MasterCard";
    public static final String VISA = "Visa";
    public static final String UNKNOWN = "Unknown";

    /**
     * Spaces and dashes in the number are ignored.
     */
    private static String normalize(String number) {
        return number == null ? "" : number.replaceAll("[\\s-]", "");
    }

    private static boolean isDigits(String s) {
        return !s.isEmpty() && s.matches("\\d+");
    }

    private static boolean inRange(String digits, int prefixLength, int from, int to) {
        if (digits.length() < prefixLength) {
            return false;
        }
        int prefix = Integer.parseInt(digits.substring(0, prefixLength));
        return prefix >= from && prefix <= to;
    }

    /**
     * The brand name as the card views show it, or "Unknown".
     */
    public String getType(String number) {
        String digits = normalize(number);
        if (!isDigits(digits)) {
            return UNKNOWN;
        }
        if (inRange(digits, 2, 34, 34) || inRange(digits, 2, 37, 37)) {
            return AMERICAN_EXPRESS;
        }
        if (inRange(digits, 1, 4, 4)) {
            return VISA;
        }
        if (inRange(digits, 2, 51, 55) || inRange(digits, 4, 2221, 2720)) {
            return MASTERCARD;
        }
        if (inRange(digits, 4, 6011, 6011) || inRange(digits, 2, 65, 65) || inRange(digits, 3, 644, 649)) {
            return DISCOVER;
        }
        if (inRange(digits, 2, 35, 35)) {
            return JCB;
        }
        if (inRange(digits, 3, 300, 305) || inRange(digits, 2, 36, 36) || inRange(digits, 2, 38, 39)) {
            return DINERS_CLUB;
        }
        return UNKNOWN;
    }

    /**
     * Luhn check: from the right, every second digit is doubled (less 9 above 9); the sum must end
     * in 0.
     */
    public boolean isLuhnValid(String number) {
        String digits = normalize(number);
        if (!isDigits(digits)) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (doubled) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    /**
     * Known brand, the brand's length and a valid check digit.
     */
    public boolean validateNumber(String number) {
        String digits = normalize(number);
        int length = digits.length();
        boolean lengthValid;
        switch (getType(digits)) {
            case AMERICAN_EXPRESS:
                lengthValid = length == 15;
                break;
            case DINERS_CLUB:
                lengthValid = length >= 14 && length <= 19;
                break;
            case VISA:
                lengthValid = length == 13 || length == 16 || length == 19;
                break;
            case MASTERCARD:
                lengthValid = length == 16;
                break;
            case DISCOVER:
            case JCB:
                lengthValid = length >= 16 && length <= 19;
                break;
            default:
                return false;
        }
        return lengthValid && isLuhnValid(digits);
    }

    /**
     * A month from 1 to 12 and a year (two-digit years count from 2000) that is not before the
     * current month; the card stays valid through its expiry month.
     */
    public boolean validateExpiryDate(int year, int month) {
        if (month < 1 || month > 12 || year < 0) {
            return false;
        }
        int fullYear = year < 100 ? 2000 + year : year;
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH) + 1;
        return fullYear > currentYear || (fullYear == currentYear && month >= currentMonth);
    }

    /**
     * Four digits for American Express, three for the other brands.
     */
    public boolean validateCVC(String cvc, String number) {
        if (cvc == null) {
            return false;
        }
        String trimmed = cvc.trim();
        int expected = AMERICAN_EXPRESS.equals(getType(number)) ? 4 : 3;
        return trimmed.length() == expected && isDigits(trimmed);
    }

    public boolean validateCard(CreditCardImpl card) {
        return validateNumber(card.getNumber())
                && validateExpiryDate(card.getExpYear(), card.getExpMonth())
                && validateCVC(card.getCVC(), card.getNumber());
    }
}
