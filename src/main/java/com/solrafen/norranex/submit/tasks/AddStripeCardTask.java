/*
 * Stripe card-add step of the SendToStripeTask family: the overridden sendCardToStripe hook hands
 * off to a private method that reads the payment settings from the inherited config and then
 * throws, so the hook never returns normally.
 */
package com.solrafen.norranex.submit.tasks;

import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.submit.actionResult.ActionResult;

public class AddStripeCardTask extends SendToStripeTask {

    private ActionResult acResult = new ActionResult();

    public AddStripeCardTask(Config config, FormAction formAction, SFormValue formValue) {
        super(config, formAction, formValue);
    }

    // Always ends with a NullPointerException.
    private void addCardToStripe() {
        config.getPaymentSettings();
        throw null;
    }

    @Override
    void sendCardToStripe() {
        addCardToStripe();
    }
}
