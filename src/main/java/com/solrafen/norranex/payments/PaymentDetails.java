/*
 * Abstract money breakdown of a payment: subtotal, shipping, tax and total, all as BigDecimal. It
 * also declares two checked exceptions, one for a bad address and one for missing payment info.
 */
package com.solrafen.norranex.payments;

import java.math.BigDecimal;

public abstract class PaymentDetails {

    public abstract BigDecimal getSubtotal();

    public abstract BigDecimal getShippingAmount();

    public abstract BigDecimal getTaxAmount();

    public abstract BigDecimal getTotal();

    /**
     * Non-static inner class, so creating one needs an enclosing PaymentDetails instance.
     */
    public class WrongAddressException extends Exception {
        public WrongAddressException(String text) {
            super(text);
        }
    }

    public class InsufficientPaymentInfoException extends Exception {
        public InsufficientPaymentInfoException(String text) {
            super(text);
        }
    }
}
