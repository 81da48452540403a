/*
 * Parses a card value from text made of four fields joined by the divider, in this order: number,
 * expiry year, expiry month, CVC.
 */
package com.solrafen.norranex.config.values.mapper;

import com.solrafen.norranex.config.values.SCardInputValue;

import timber.log.Timber;

public class CardInputValueMapper {
    public final static String DIVIDER_SIGN = "&";


    public static void fromString(SCardInputValue value, String str) {
        // A new card is always set on the value, so empty text or a wrong field count still
        // replaces any previous card.
        SCardInputValue.CreditCard creditCard = new SCardInputValue.CreditCard();

        if (str != null && !str.isEmpty()) {
            String[] str_array = str.split(DIVIDER_SIGN);
            // "N&Y&M&C" gives four parts. "a&b" gives two and is only logged. split also drops
            // trailing empty fields, so "N&Y&M&" counts three.
            if (str_array.length == 4) {
                creditCard.setNumber(str_array[0]);
                creditCard.setExpYear(str_array[1]);
                creditCard.setExpMonth(str_array[2]);
                creditCard.setCvc(str_array[3]);
            } else {
                Timber.d("Can not parse credit card from string: " + value);
            }
        }

        value.setCreditCard(creditCard);
    }

}
