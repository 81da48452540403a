/*
 * Base type of the payment sources: each subclass is built from payment settings and turns a
 * billing address into PaymentDetails.
 */
package com.solrafen.norranex.payments.sources;

import com.solrafen.norranex.config.PaymentSettings;
import com.solrafen.norranex.config.values.SAddressInputValue;
import com.solrafen.norranex.payments.PaymentDetails;

public abstract class PaymentSourceImpl {

    private final String TAG = PaymentSourceImpl.class.getSimpleName();

    public PaymentSourceImpl(PaymentSettings paymentSettings) {

    }

    public abstract PaymentDetails getPaymentDetails(final SAddressInputValue.Address billingAddress);

}
