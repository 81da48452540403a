/*
 * Checks that a text value holds one or more web addresses separated by commas, testing each
 * against the platform's web URL pattern and returning a localized error message on the first
 * entry that fails.
 */
package com.solrafen.norranex.ui.validation;

import android.util.Patterns;

import com.solrafen.norranex.common.LocalizedString;
import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.config.values.SValue;

import org.apache.commons.lang3.StringUtils;

public class WebAddressValidation extends RegexpValidation {
    public WebAddressValidation() {
        super(Patterns.WEB_URL);
    }

    private LocalizedString getErrorMessage() {
        return LocalizedString.from("validWebAddressMessage", "Please enter a valid web address");
    }

    @Override
    protected ValidationResult validateInternal(SValue value) {
        // Values that are not text, and empty text, pass because valid starts as true.
        boolean valid = true;
        if (value instanceof STextValue) {
            String text = ((STextValue) value).getTextValue();
            if (StringUtils.isNotEmpty(text)) {
                // Each entry is trimmed before the check, so "a.com, b.org" tests "a.com" and
                // "b.org"; split drops trailing empty pieces, so a final comma adds no entry.
                for (String oneURL : text.split(",")) {
                    valid = validate(oneURL.trim());
                    if (!valid) {
                        break;
                    }
                }
            }
        }
        if (!valid) {
            ValidationResult vr = new ValidationResult(1);
            vr.setMessage(getErrorMessage());
            return vr;
        } else {
            return ValidationResult.OK;
        }
    }
}
