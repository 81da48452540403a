/*
 * Passes a text value when the whole text matches the pattern, or when the text is empty or null
 * and allowEmpty is set; any non-text value fails. Failures carry status 1 and no message, leaving
 * the message to subclasses or callers.
 */
package com.solrafen.norranex.ui.validation;

import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.config.values.SValue;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class RegexpValidation extends AbstractValidation {
    private Pattern pattern;
    private boolean allowEmpty;

    /**
     * The one-argument form allows empty text.
     */
    public RegexpValidation(Pattern pattern) {
        this(pattern, true);
        this.pattern = pattern;
    }

    public RegexpValidation(Pattern pattern, boolean allowEmpty) {
        this.pattern = pattern;
        this.allowEmpty = allowEmpty;
    }

    protected Pattern getPattern() {
        return pattern;
    }

    protected boolean validate(String value) {
        if (StringUtils.isNotEmpty(value)) {
            // matches() needs the entire string to match, so a pattern of one or more digits
            // accepts "123" but not "123a".
            return getPattern().matcher(value).matches();
        }
        return allowEmpty;
    }

    @Override
    protected ValidationResult validateInternal(SValue value) {
        boolean validationResult = true;
        if (value instanceof STextValue) {
            String text = ((STextValue)value).getTextValue();
            validationResult = validate(text);
        } else {
            validationResult = false;
        }
        return validationResult ? ValidationResult.OK : new ValidationResult(1);
    }
}
