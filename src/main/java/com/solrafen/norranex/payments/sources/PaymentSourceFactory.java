/*
 * Chooses the payment source class from the payment control's source type string.
 */
package com.solrafen.norranex.payments.sources;

import com.solrafen.norranex.config.PaymentSettings;
import com.solrafen.norranex.config.controls.PaymentControl;
import com.solrafen.norranex.config.values.SFormValue;

public abstract class PaymentSourceFactory {


    public static PaymentSourceImpl getPaymentSourceImpl(PaymentSettings paymentSettings, PaymentControl paymentControl, SFormValue formValue, int userId) {
        String type = paymentControl.getPaymentSourceType();
        PaymentSourceImpl result;
        switch (type) {
            case "shoppingCart":
                // The cart source gets the fixed data source id -2 and the user id; both drive its
                // cart query.
                result = new ShoppingCartSourceImpl(paymentSettings, -2, userId);
                break;
            case "currentDataSource":
                result = new DatasourceSourceImpl(paymentSettings, formValue, paymentControl);
                break;
            // "inputFields" and any unrecognised type fall back to the static source. A null type
            // string makes the string switch throw NullPointerException.
            case "inputFields":
            default:
                result = new StaticSourceImpl(paymentSettings, formValue, paymentControl);
        }
        return result;
    }

}
