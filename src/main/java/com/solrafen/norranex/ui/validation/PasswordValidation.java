/*
 * Requires a text value of at least 8 characters with no spaces, as judged by
 * LoginUtils.hasSpaces; other value types pass.
 */
package com.solrafen.norranex.ui.validation;

import com.solrafen.norranex.common.LocalizedString;
import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.utils.LoginUtils;

public class PasswordValidation extends AbstractValidation {
    private ValidationResult validate(String valuePart) {
        ValidationResult res = ValidationResult.OK;
        // Length is tested first, so "abc def" at 7 characters reports the length message, not the
        // spaces one; empty text fails here too.
        if (valuePart.length() < 8) {
            res = new ValidationResult(1, LocalizedString.from("passwordLengthMessage",
                "Please enter at least " + 8 + " characters for a password"));
        } else if (LoginUtils.hasSpaces(valuePart)) {
            res = new ValidationResult(1, LocalizedString.from("passwordHasSpacesMessage",
                    "Please enter the password without spaces"));
        }
        return res;
    }

    @Override
    protected ValidationResult validateInternal(SValue value) {
        if (value instanceof STextValue) {
                return validate (((STextValue)value).getTextValue());
        }
        return ValidationResult.OK;
    }
}
