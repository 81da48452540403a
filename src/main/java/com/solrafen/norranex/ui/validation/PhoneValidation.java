/*
 * Matches text against Android's Patterns.PHONE with empty text allowed, and replaces the
 * superclass's message-less failure with a localized phone message.
 */
package com.solrafen.norranex.ui.validation;

import android.util.Patterns;

import com.solrafen.norranex.common.LocalizedString;
import com.solrafen.norranex.config.values.SValue;

public class PhoneValidation extends RegexpValidation {
    public PhoneValidation() {
        super(Patterns.PHONE);
    }

    private LocalizedString getErrorMessage() {
        return LocalizedString.from("validPhoneMessage", "Please enter a valid phone number");
    }

    @Override
    protected ValidationResult validateInternal(SValue value) {
        ValidationResult result = super.validateInternal(value);
        // Failures from the superclass are new objects, so setting the message never changes the
        // shared OK instance.
        if (result != ValidationResult.OK) {
            result.setMessage(getErrorMessage());
        }
        return result;
    }
}
