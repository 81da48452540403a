/*
 * Validates a form's inputs in order against the values in an SFormValue and returns the first
 * problem it finds. For each input that has a value, the required check from
 * ValidationsFactory.empty runs first, and an empty value fails only when the input is required
 * and the value is both enabled and visible. Non-empty values that are enabled and visible then go
 * through the input's own validations until one fails. After the loop, a form whose fields are all
 * empty gets a "fill out at least one field" result, and a failure without a message gets a
 * generic format message.
 */
package com.solrafen.norranex.ui.validation;

import com.solrafen.norranex.common.LocalizedString;
import com.solrafen.norranex.config.controls.FormInput;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SValue;

import java.util.Iterator;
import java.util.List;

public class FormValidator {
    private void setFieldInfo(ValidationResult validationResult, FormInput formInput) {
        validationResult.setControlId(formInput.getControlId());
    }

    public ValidationResult validateForm(List inputs, SFormValue value) {
        ValidationResult result = new ValidationResult();
        Validation requiredValidation = ValidationsFactory.empty();
        Iterator valuesIterator = inputs.iterator();
        boolean hasError = false;
        boolean emptyForm = true;
        boolean hasInputs = false;
        while (valuesIterator.hasNext()) {
            FormInput formInput = (FormInput) valuesIterator.next();
            SValue fieldValue = value.getValueByControlId(formInput.getControlId());
            // Inputs with no value in the form are skipped and do not count toward hasInputs.
            if (fieldValue == null) {
                continue;
            }
            // A hidden or disabled field is neither forced to be filled nor checked by its other
            // validations, though a non-empty one still stops the form counting as empty.
            boolean required = fieldValue.isEnabled() && fieldValue.isVisible();

            ValidationResult tmpRes = requiredValidation.validate(fieldValue);
            if (!formInput.isRequired() || tmpRes.getStatus() == 0 || !required) {
                if (tmpRes.getStatus() == 0) {
                    if (required) {
                        for (Object o : ValidationsFactory.getValidations(formInput)) {
                            Validation validation = (Validation) o;
                            result = validation.validate(fieldValue);
                            if (result.getStatus() != 0) {
                                setFieldInfo(result, formInput);
                                emptyForm = false;
                                hasInputs = true;
                                hasError = true;
                                break;
                            }
                        }
                        if (hasError) {
                            break;
                        }
                    }
                    emptyForm = false;
                }
                hasInputs = true;
            } else {
                setFieldInfo(tmpRes, formInput);
                emptyForm = false;
                hasInputs = true;
                hasError = true;
                result = tmpRes;
                break;
            }
        }
        // For example, two optional inputs with empty values leave emptyForm and hasInputs true
        // with no error, giving the "fill out at least one field" result on page 0.
        if (!inputs.isEmpty() && emptyForm && hasInputs && !hasError) {
            result = new ValidationResult(1, LocalizedString.from("tableInputFieldMessage",
                    "Please fill out at least one field"));
            result.setPage(0);
        } else if (result.getStatus() == 1 && result.getMessage() == null) {
            LocalizedString msg = LocalizedString.from("incorrectTypeFormatAfterSubmission",
                    "Data cannot be submitted: incorrect format type");
            result.setMessage(msg);
        }
        return result;
    }
}
