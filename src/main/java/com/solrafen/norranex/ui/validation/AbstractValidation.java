/*
 * Base for validations that can be switched off: validate is final and returns OK without calling
 * validateInternal while disabled, so subclasses implement only the check itself.
 */
package com.solrafen.norranex.ui.validation;

import com.solrafen.norranex.config.values.SValue;

public abstract class AbstractValidation implements Validation {
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public final ValidationResult validate(SValue value) {
        if (!isEnabled()) {
            return ValidationResult.OK;
        }
        return validateInternal(value);
    }

    protected abstract ValidationResult validateInternal(SValue value);
}
