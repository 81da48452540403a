/*
 * Chains validations and runs them in the order they were added, stopping at the first result with
 * a non-zero status and returning it. With no members it returns OK; when all members pass it
 * returns the last member's result.
 */
package com.solrafen.norranex.ui.validation;

import com.solrafen.norranex.config.values.SValue;

import java.util.ArrayList;
import java.util.List;

public class CompoundValidation extends AbstractValidation {
    private List validations = new ArrayList();

    public void add(Validation validation) {
        validations.add(validation);
    }

    public boolean isEmpty() {
        return validations.isEmpty();
    }

    @Override
    protected ValidationResult validateInternal(SValue value) {
        ValidationResult result = ValidationResult.OK;
        for (Object item : this.validations) {
            Validation validation = (Validation) item;
            result = validation.validate(value);
            if (result.getStatus() != 0) {
                break;
            }
        }
        return result;
    }
}
