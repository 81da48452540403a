/*
 * Payment source that PaymentSourceFactory uses for the "inputFields" type and for any
 * unrecognised type. It keeps the form value and payment control it was given, and passes the
 * settings to the base constructor.
 */
package com.solrafen.norranex.payments.sources;

import com.solrafen.norranex.config.PaymentSettings;
import com.solrafen.norranex.config.controls.PaymentControl;
import com.solrafen.norranex.config.values.SAddressInputValue;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.payments.PaymentDetails;

public class StaticSourceImpl extends PaymentSourceImpl {

    private SFormValue formValue;
    private PaymentControl paymentControl;

    public StaticSourceImpl(PaymentSettings paymentSettings, SFormValue formValue, PaymentControl paymentControl) {
        super(paymentSettings);
        this.formValue = formValue;
        this.paymentControl = paymentControl;
    }

    @Override
    public PaymentDetails getPaymentDetails(SAddressInputValue.Address address) {
        throw null;
    }

}
