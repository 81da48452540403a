/*
 * Fails any value that is not text or whose text is longer than maxChars; with a limit of 5,
 * "hello" passes and "hello!" fails with the limit message.
 */
package com.solrafen.norranex.ui.validation;

import com.solrafen.norranex.common.LocalizedString;
import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.config.values.SValue;

public class MaxCharsValidation extends AbstractValidation {
    private int maxChars;

    public MaxCharsValidation(int maxChars) {
        this.maxChars = maxChars;
    }

    private LocalizedString getMaxCharsReachedError() {
        // The fallback message embeds the limit, so it is rebuilt on each call.
        return LocalizedString.from("maxCharsLimitReached", "String up to " + maxChars + "length available");
    }


    @Override
    protected ValidationResult validateInternal(SValue value) {
        return (value instanceof STextValue) && (((STextValue)value).getTextValue().length() <= maxChars) ?
                ValidationResult.OK :
                new ValidationResult(1, getMaxCharsReachedError());
    }
}
