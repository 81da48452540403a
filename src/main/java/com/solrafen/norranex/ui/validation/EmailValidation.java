/*
 * Checks that a text value holds one or more comma-separated email addresses and reports a single
 * localized message if any of them fails. Each part is trimmed and matched whole through
 * RegexpValidation.validate, which accepts empty parts here.
 */
package com.solrafen.norranex.ui.validation;

import com.solrafen.norranex.common.LocalizedString;
import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.config.values.SValue;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class EmailValidation extends RegexpValidation {
    public EmailValidation() {
        // The pattern requires a local part of 1 to 256 letters, digits or + . _ ' % -, then @, a
        // domain label starting with a letter or digit, and at least one dot-separated label after
        // it.
        super(Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\'\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+"));
    }

    private ValidationResult makeErrorResult() {
        ValidationResult validationResult = new ValidationResult(1);
        validationResult.setMessage(LocalizedString.from("validEmailAddressMessage",
            "Please enter a valid email address"));
        return validationResult;
    }

    @Override
    protected ValidationResult validateInternal(SValue value) {
        boolean result = true;
        if (value instanceof STextValue) {
            String text = ((STextValue)value).getTextValue();
            if (StringUtils.isNotEmpty(text)) {
                for (String valuePart : text.split(",")) {
                    result = validate(valuePart.trim());
                    if (!result) {
                        break;
                    }
                }
            }
        }
        return result ? ValidationResult.OK : makeErrorResult();
    }
}
