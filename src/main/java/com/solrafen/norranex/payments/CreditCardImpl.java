/*
 * Card data contract: number, CVC, and expiry month and year as integers.
 */
package com.solrafen.norranex.payments;

public interface CreditCardImpl {

    int getExpMonth();

    int getExpYear();

    String getCVC();

    String getNumber();

}
