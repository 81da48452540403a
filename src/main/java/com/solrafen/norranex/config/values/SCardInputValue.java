/*
 * Holds one payment card for a control; CreditCard carries every card detail as a string. clone
 * builds a fresh value, copies through copyTo, then assigns the new id. isEmpty uses
 * StringUtils.isEmpty, so a missing card and a card whose number is null or empty text both count
 * as empty, while clear only drops the reference.
 */
package com.solrafen.norranex.config.values;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;

/**
 * A payment card entered in a card input or picked from the saved cards.
 */
public class SCardInputValue extends SValue {

    private static final long serialVersionUID = 1L;

    /**
     * Null means no card; a non-null card may still count as empty, depending on its number.
     */
    private CreditCard creditCard;

    public SCardInputValue() {
    }

    public SCardInputValue(String controlId) {
        super(controlId);
    }

    @Override
    public void clear() {
        creditCard = null;
    }

    @Override
    public SCardInputValue clone(String controlId) {
        SCardInputValue value = new SCardInputValue();
        copyTo(value);
        // Set after copyTo, so the clone ends with the given id.
        value.setControlId(controlId);
        return value;
    }

    /**
     * The copy shares the CreditCard object.
     */
    protected void copyTo(SCardInputValue value) {
        super.copyTo(value);
        // Since the card is shared, changing the number through the copy also changes whether the
        // original counts as empty.
        value.creditCard = creditCard;
    }

    public CreditCard getCreditCard() {
        return creditCard;
    }

    /**
     * A card without a number counts as no card.
     */
    @Override
    public boolean isEmpty() {
        // For example a number of null or "" is empty, while " " is not, because
        // StringUtils.isEmpty does not trim.
        return creditCard == null || StringUtils.isEmpty(creditCard.getNumber());
    }

    public void setCreditCard(CreditCard creditCard) {
        this.creditCard = creditCard;
    }

    /**
     * The card's number, expiry, security code and billing address; cardId is the payment
     * provider's id of a saved card. The setters return the card, so they can be chained.
     */
    public static class CreditCard implements Serializable {

        /**
         * Changing this number stops earlier serialized cards from being read back.
         */
        private static final long serialVersionUID = 1L;

        /**
         * No format is enforced here; whatever string is set, spaces or dashes included, is kept
         * as is.
         */
        private String number;
        /**
         * Month and year are kept as strings, so a leading zero such as 05 survives.
         */
        private String expMonth;
        private String expYear;
        private String cvc;
        private String brand;
        /**
         * A card with only cardId set still counts as empty, because emptiness looks at the number
         * alone.
         */
        private String cardId;
        private String cardholderName;
        private String addressLine1;
        private String addressLine2;
        private String addressCity;
        private String addressState;
        private String addressCountry;
        private String addressZip;

        public String getNumber() {
            return number;
        }

        public String getExpMonth() {
            return expMonth;
        }

        public String getExpYear() {
            return expYear;
        }

        public String getCvc() {
            return cvc;
        }

        public String getBrand() {
            return brand;
        }

        public String getCardId() {
            return cardId;
        }

        public String getCardholderName() {
            return cardholderName;
        }

        public String getAddressLine1() {
            return addressLine1;
        }

        public String getAddressLine2() {
            return addressLine2;
        }

        public String getAddressCity() {
            return addressCity;
        }

        public String getAddressState() {
            return addressState;
        }

        public String getAddressCountry() {
            return addressCountry;
        }

        public String getAddressZip() {
            return addressZip;
        }

        /**
         * For example new CreditCard().setNumber(n).setExpMonth(m).setExpYear(y) fills three
         * fields on one object and yields that object.
         */
        public CreditCard setNumber(String number) {
            this.number = number;
            return this;
        }

        public CreditCard setExpMonth(String expMonth) {
            this.expMonth = expMonth;
            return this;
        }

        public CreditCard setExpYear(String expYear) {
            this.expYear = expYear;
            return this;
        }

        public CreditCard setCvc(String cvc) {
            this.cvc = cvc;
            return this;
        }

        public CreditCard setBrand(String brand) {
            this.brand = brand;
            return this;
        }

        public CreditCard setCardId(String cardId) {
            this.cardId = cardId;
            return this;
        }

        public CreditCard setCardholderName(String cardholderName) {
            this.cardholderName = cardholderName;
            return this;
        }

        public CreditCard setAddressLine1(String addressLine1) {
            this.addressLine1 = addressLine1;
            return this;
        }

        public CreditCard setAddressLine2(String addressLine2) {
            this.addressLine2 = addressLine2;
            return this;
        }

        public CreditCard setAddressCity(String addressCity) {
            this.addressCity = addressCity;
            return this;
        }

        public CreditCard setAddressState(String addressState) {
            this.addressState = addressState;
            return this;
        }

        public CreditCard setAddressCountry(String addressCountry) {
            this.addressCountry = addressCountry;
            return this;
        }

        public CreditCard setAddressZip(String addressZip) {
            this.addressZip = addressZip;
            return this;
        }
    }
}
