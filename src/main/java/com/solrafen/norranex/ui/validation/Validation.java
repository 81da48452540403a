/*
 * A single check that turns a form value into a ValidationResult.
 */
package com.solrafen.norranex.ui.validation;

import com.solrafen.norranex.config.values.SValue;

public interface Validation {
    ValidationResult validate(SValue value);
}
