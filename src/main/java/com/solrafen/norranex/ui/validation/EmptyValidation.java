/*
 * Implements the required-field check: a value fails with the "some required fields are empty"
 * message when its own isEmpty reports true or when a type-specific test finds no content.
 * validateInternal dispatches on the value's runtime type to the matching overload or inline test,
 * and types with no branch pass once isEmpty is false. The public overloads can also be called
 * directly, and they skip the isEmpty check.
 */
package com.solrafen.norranex.ui.validation;

import com.solrafen.norranex.common.LocalizedString;
import com.solrafen.norranex.config.values.SCalendarValue;
import com.solrafen.norranex.config.values.SCodeValue;
import com.solrafen.norranex.config.values.SFileValue;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SListValue;
import com.solrafen.norranex.config.values.SLocationValue;
import com.solrafen.norranex.config.values.SNumericValue;
import com.solrafen.norranex.config.values.SPhotoSetValue;
import com.solrafen.norranex.config.values.STableValueBase;
import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.config.values.SValue;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class EmptyValidation extends AbstractValidation {
    private static LocalizedString getErrorMessage() {
        return LocalizedString.from("someRequiredFieldsAreEmpty",
                "Some required fields are empty!");
    }

    private static ValidationResult makeErrorResult() {
        ValidationResult validationResult = new ValidationResult(1);
        validationResult.setMessage(getErrorMessage());
        return validationResult;
    }

    /**
     * A calendar value counts as filled only when it holds a Calendar object.
     */
    public boolean validate(SCalendarValue value) {
        return value.getCalendar() != null;
    }

    public boolean validate(SFileValue value) {
        return !StringUtils.isBlank(value.getPath());
    }

    public boolean validate(SListValue value) {
        return value.getData() != null && !value.getData().isEmpty();
    }

    /**
     * A location at exactly 0 latitude and 0 longitude counts as empty; a point with either
     * coordinate non-zero passes.
     */
    public boolean validate(SLocationValue value) {
        return value.getLatitude() != 0 || value.getLongitude() != 0;
    }

    public boolean validate(SPhotoSetValue value) {
        return !value.isEmpty();
    }

    /**
     * A table needs a non-null row list with at least one row.
     */
    public boolean validate(STableValueBase value) {
        List<SFormValue> rows = value.getRows();
        return rows != null && !rows.isEmpty();
    }

    @Override
    protected ValidationResult validateInternal(SValue value) {
        if (value.isEmpty()) {
            return makeErrorResult();
        }
        boolean result = true;
        // Branches are tried in this order and the first instanceof match wins, so a value of
        // several of these types gets the earliest listed test.
        if (value instanceof SCalendarValue) {
            result = validate((SCalendarValue) value);
        } else if (value instanceof SListValue) {
            result = validate((SListValue) value);
        } else if (value instanceof SLocationValue) {
            result = validate((SLocationValue) value);
        } else if (value instanceof STableValueBase) {
            result = validate((STableValueBase) value);
        } else if (value instanceof SCodeValue) {
            result = !StringUtils.isBlank(((SCodeValue) value).getTextValue());
        } else if (value instanceof SFileValue) {
            result = validate((SFileValue) value);
        } else if (value instanceof SPhotoSetValue) {
            result = validate((SPhotoSetValue) value);
        } else if (value instanceof SNumericValue) {
            result = !value.isEmpty();
        } else if (value instanceof STextValue) {
            // Whitespace-only text such as "   " counts as empty, because isBlank treats it like
            // null or "".
            result = !StringUtils.isBlank(((STextValue) value).getTextValue());
        }
        return result ? ValidationResult.OK : makeErrorResult();
    }
}
