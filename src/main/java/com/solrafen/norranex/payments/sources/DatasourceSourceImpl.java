/*
 * Payment source that PaymentSourceFactory picks for the "currentDataSource" type. It keeps the
 * form value and payment control it is built with, and passes the payment settings to the base
 * constructor.
 */
package com.solrafen.norranex.payments.sources;

import com.solrafen.norranex.config.PaymentSettings;
import com.solrafen.norranex.config.controls.PaymentControl;
import com.solrafen.norranex.config.values.SAddressInputValue;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.payments.PaymentDetails;

public class DatasourceSourceImpl extends PaymentSourceImpl {

    private final String TAG = DatasourceSourceImpl.class.getSimpleName();

    private SFormValue formValue;
    private PaymentControl paymentControl;

    public DatasourceSourceImpl(PaymentSettings paymentSettings, SFormValue formValue, PaymentControl paymentControl) {
        super(paymentSettings);
        this.formValue = formValue;
        this.paymentControl = paymentControl;
    }

    @Override
    public PaymentDetails getPaymentDetails(final SAddressInputValue.Address address) {
        throw null;
    }


}
