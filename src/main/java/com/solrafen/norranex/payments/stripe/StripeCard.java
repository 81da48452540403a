/*
 * Holds one card's details as a mutable bean: setters store values as given and getters return
 * them unchanged, so nothing here rejects null, a month outside 1 to 12 or a short number. Four
 * getters implement CreditCardImpl, and CreditCardValidator.validateCard reads the number, expiry
 * and CVC through them. The cardholder, address, remember flag and card id are reachable only
 * through this class.
 */
package com.solrafen.norranex.payments.stripe;

import com.solrafen.norranex.payments.CreditCardImpl;

/**
 * Card data sent to Stripe: number, expiry, CVC, cardholder, billing address, whether to keep the
 * card, and the Stripe id of a stored card (empty for a new card).
 */
public class StripeCard implements CreditCardImpl {

    /**
     * Kept as typed; CreditCardValidator strips spaces and dashes itself, so "4242 4242 4242 4242"
     * is checked as its 16 digits.
     */
    private String number;
    /**
     * Starts at 0 until set, which validateExpiryDate rejects because it accepts only months 1 to
     * 12.
     */
    private int expMonth;
    /**
     * May be a two-digit or a four-digit year: the validator reads values below 100 as 2000 plus
     * the value, so 27 and 2027 both mean 2027.
     */
    private int expYear;
    /**
     * A String rather than an int, so leading zeros such as "012" are kept; the validator trims it
     * and expects four digits for American Express and three for the other brands.
     */
    private String cvc;
    private String cardholderName;
    private String addressLine1;
    private String addressLine2;
    private String addressCity;
    private String addressState;
    private String addressCountry;
    private String addressZip;
    /**
     * Defaults to false until setRememberCard is called.
     */
    private boolean rememberCard;
    /**
     * A new StripeCard therefore reads as a new card without any setter call; setCardId stores
     * whatever it gets, null included.
     */
    private String cardId = "";

    @Override
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public int getExpMonth() {
        return expMonth;
    }

    public void setExpMonth(int expMonth) {
        this.expMonth = expMonth;
    }

    @Override
    public int getExpYear() {
        return expYear;
    }

    public void setExpYear(int expYear) {
        this.expYear = expYear;
    }

    @Override
    public String getCVC() {
        return cvc;
    }

    public void setCVC(String cvc) {
        this.cvc = cvc;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getAddressCity() {
        return addressCity;
    }

    public void setAddressCity(String addressCity) {
        this.addressCity = addressCity;
    }

    public String getAddressState() {
        return addressState;
    }

    public void setAddressState(String addressState) {
        this.addressState = addressState;
    }

    public String getAddressCountry() {
        return addressCountry;
    }

    public void setAddressCountry(String addressCountry) {
        this.addressCountry = addressCountry;
    }

    public String getAddressZip() {
        return addressZip;
    }

    public void setAddressZip(String addressZip) {
        this.addressZip = addressZip;
    }

    public boolean isRememberCard() {
        return rememberCard;
    }

    public void setRememberCard(boolean rememberCard) {
        this.rememberCard = rememberCard;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }
}
