package com.solrafen.norranex.config;

/**
 * Has no members; only subclasses can be instantiated.
 */
public abstract class PaymentSettings {

    /** The currency prices are shown in. */
    private Currency currency;

    public Currency getCurrency() {
        return currency;
    }

    /** A currency as the payment settings give it: its symbol as written where it is used. */
    public static class Currency {
        private String symbolNative;

        public String getSymbolNative() {
            return symbolNative;
        }
    }
}
