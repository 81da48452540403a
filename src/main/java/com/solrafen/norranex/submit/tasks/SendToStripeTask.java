/*
 * Base for payment tasks that charge a card through Stripe. It builds a StripeCard from the
 * submitted form when the task is constructed, validates it when run, and hands off to the
 * subclass's sendCardToStripe only when validation passes. When the card data is invalid, run
 * finishes the task itself with a failed result and a fixed message. A card that already has a
 * Stripe id is checked only for its expiry date, while a new card is validated in full.
 */
package com.solrafen.norranex.submit.tasks;

import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.controls.CardInput;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.dynamic.ListInputAddEditForm;
import com.solrafen.norranex.config.values.SAddressInputValue;
import com.solrafen.norranex.config.values.SBooleanValue;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.config.values.STwoStateValue;
import com.solrafen.norranex.payments.stripe.StripeCard;
import com.solrafen.norranex.payments.util.CreditCardValidator;
import com.solrafen.norranex.submit.actionResult.ActionResult;

/**
 * Describes any payment processors with Stripe processing
 */
public abstract class SendToStripeTask extends FormSubmitTask {
    /**
     * Built once in the constructor, so changes made to the form value afterwards do not reach it.
     */
    protected StripeCard stripeCard;
    private ActionResult acResult;
    protected Config config;
    protected SFormValue formValue;

    public SendToStripeTask(Config config, FormAction formAction, SFormValue formValue) {
        super(formAction, formValue);
        acResult = new ActionResult();
        this.config = config;
        this.formValue = formValue;
        // makeCard reads config and formValue, so it has to run after both fields are assigned.
        stripeCard = makeCard();
    }


    @SuppressWarnings("ConstantConditions")
    private StripeCard makeCard() {
        Control elementFromConfig = config.getControlById(formValue.getControlId());

        CardInput ci;
        // The card control is either the configured control itself or the list input inside a list
        // add/edit form. Any other control type fails the cast.
        if (elementFromConfig instanceof ListInputAddEditForm) {
            ListInputAddEditForm listAddEdit = (ListInputAddEditForm) elementFromConfig;
            ci = (CardInput) listAddEdit.getListInputControl();
        } else {
            ci = (CardInput) elementFromConfig;
        }

        STextValue cardNumberValue = (STextValue) getFormValue().getValueByControlId(ci.getCardNumberCtrlId());
        STextValue cvcValue = (STextValue) getFormValue().getValueByControlId(ci.getCvcCtrlId());
        STextValue expMonthValue = (STextValue) getFormValue().getValueByControlId(ci.getExpMonthCtrlId());
        STextValue expYearValue = (STextValue) getFormValue().getValueByControlId(ci.getExpYearCtrlId());
        SAddressInputValue addressValue = (SAddressInputValue) getFormValue().getValueByControlId(ci.getBillingAddressCtrlId());
        STextValue cardholderNameValue = (STextValue) getFormValue().getValueByControlId(ci.getCardholderNameCtrlId());
        STwoStateValue rememberCardValue = (SBooleanValue) getFormValue().getValueByControlId(ci.getRememberCardCtrlId());
        // The raw "StripeId" value marks a saved card. A missing one becomes an empty card id
        // below, which validateCreditCard treats as a new card.
        String stripeId = (String) getFormValue().getDatasourceItem().getRawValues().get("StripeId");

        StripeCard card = new StripeCard();

        //we should fill all stripe card fields from form fields if it exist.
        card.setNumber(cardNumberValue.getTextValue());
        try {
            // A missing month or year field becomes 0. A non-numeric one sets both to 0: month "7"
            // with year "abc" gives 0/0, not 7/0, because the catch resets both.
            card.setExpMonth((expMonthValue == null) ? 0 : Integer.valueOf(expMonthValue.getTextValue()));
            card.setExpYear((expYearValue == null) ? 0 : Integer.valueOf(expYearValue.getTextValue()));
        } catch (NumberFormatException e) {
            card.setExpMonth(0);
            card.setExpYear(0);
        }
        card.setCVC(cvcValue.getTextValue());
        // Billing address fields are copied only when an address value is present and not empty.
        // Otherwise none of the address setters are called.
        if (addressValue!= null && !addressValue.isEmpty()) {
            card.setAddressLine1(addressValue.getAddress().getLine1());
            card.setAddressLine2(addressValue.getAddress().getLine2());
            card.setAddressCity(addressValue.getAddress().getCity());
            card.setAddressState(addressValue.getAddress().getState());
            card.setAddressCountry(addressValue.getAddress().getCountry());
            card.setAddressZip(addressValue.getAddress().getZip());
        }
        card.setCardholderName(cardholderNameValue.getTextValue());
        // A missing remember-card value counts as unchecked.
        card.setRememberCard(rememberCardValue != null && rememberCardValue.isChecked());
        card.setCardId((stripeId == null) ? "" : stripeId);
        return card;
    }

    private boolean validateCreditCard() {
        CreditCardValidator validator = new CreditCardValidator();

        // An empty card id means a new card, which gets full validation. A saved card is checked
        // only for its expiry year and month.
        if (stripeCard.getCardId().isEmpty()) {
            return validator.validateCard(stripeCard);
        } else {
            return validator.validateExpiryDate(stripeCard.getExpYear(), stripeCard.getExpMonth());

        }

    }

    /**
     * run calls this only after validation passes. On that path run sets neither the finished flag
     * nor the action result.
     */
    abstract void sendCardToStripe();

    @Override
    public boolean canRunOffline() {
        return true;
    }

    @Override
    public void run() {
        if (!validateCreditCard()) {
            acResult.setResult("The card data that you entered is invalid");
            acResult.setSuccess(false);
            setSuccessfullyFinished(false);
            setActionResult(acResult);
        } else {
            sendCardToStripe();
        }
    }
}
