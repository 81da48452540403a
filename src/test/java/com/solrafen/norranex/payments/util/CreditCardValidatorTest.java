/*
 * Checks CreditCardValidator on its own: the brand taken from the number's prefix, and number
 * checks by check digit and length. It also checks expiry against the current month and the CVC
 * length over a whole StripeCard. The expiry cases are built from the clock, so they hold on any
 * run date.
 */
package com.solrafen.norranex.payments.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solrafen.norranex.payments.stripe.StripeCard;

import org.junit.Test;

import java.util.Calendar;

/** The card checks a Stripe task runs before it sends a new card, and the brand the card views show. */
public class CreditCardValidatorTest {

    private final CreditCardValidator validator = new CreditCardValidator();

    @Test
    public void brandComesFromTheNumberPrefix() {
        // Spaces in the number do not stop the prefix match.
        assertEquals("Visa", validator.getType("4242 4242 4242 4242"));
        // A 2221 prefix counts as MasterCard.
        assertEquals("MasterCard", validator.getType("2221000000000009"));
        assertEquals("American Express", validator.getType("378282246310005"));
        assertEquals("Discover", validator.getType("6011111111111117"));
        assertEquals("JCB", validator.getType("3566002020360505"));
        assertEquals("Diners Club", validator.getType("30569309025904"));
        assertEquals("Unknown", validator.getType("9999"));
    }

    @Test
    public void numberNeedsTheLuhnDigitAndTheBrandLength() {
        // Dashes are ignored.
        assertTrue(validator.validateNumber("4242-4242-4242-4242"));
        // Same digits as above with the last one changed, so the check digit fails.
        assertFalse(validator.validateNumber("4242424242424241"));
        // One digit short of the Visa length.
        assertFalse(validator.validateNumber("424242424242424"));
    }

    @Test
    public void cardExpiresAfterItsMonthAndAmexWantsFourDigitCvc() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        // A card is still valid during its own expiry month.
        assertTrue(validator.validateExpiryDate(year, month));
        // A two-digit year is accepted: with a current year of 2025, 26 stands for 2026.
        assertTrue(validator.validateExpiryDate(year % 100 + 1, 1));
        assertFalse(validator.validateExpiryDate(year - 1, 12));
        // Month 13 is rejected even in a future year.
        assertFalse(validator.validateExpiryDate(year + 1, 13));

        StripeCard card = new StripeCard();
        card.setNumber("378282246310005");
        card.setExpYear(year + 1);
        card.setExpMonth(1);
        card.setCVC("123");
        // An American Express number needs a four-digit CVC, so three digits fail.
        assertFalse(validator.validateCard(card));
        card.setCVC("1234");
        assertTrue(validator.validateCard(card));
    }
}
