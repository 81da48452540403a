/*
 * Builds Validation objects for form inputs: each static factory method returns one kind of check,
 * and getValidations picks at most one of them from a text input's data type and settings. The
 * regex checks reuse patterns compiled once as constants, and empty() always returns the same
 * shared instance.
 */
package com.solrafen.norranex.ui.validation;

import com.solrafen.norranex.config.controls.DataType;
import com.solrafen.norranex.config.controls.FormInput;
import com.solrafen.norranex.config.controls.Instructions;
import com.solrafen.norranex.config.controls.TextInput;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public abstract class ValidationsFactory {
    /**
     * Matches three digits, a hyphen, two digits, a hyphen and four digits, e.g. "123-45-6789";
     * the anchors reject any extra characters.
     */
    private static final Pattern SNN_REGEXP = Pattern.compile("^\\d{3}-\\d{2}-\\d{4}$");
    /**
     * Matches five digits with an optional hyphen and four more digits, so "12345" and
     * "12345-6789" pass but "1234" does not.
     */
    private static final Pattern ZIP_REGEXP = Pattern.compile("^[0-9]{5}(?:-[0-9]{4})?$");
    private static final Validation EMPTY = createEmptyValidation();

    private static Validation createEmptyValidation() {
        return new EmptyValidation();
    }

    /**
     * Compiles the pattern on every call, so a malformed expression throws PatternSyntaxException
     * when the validation is built, not when input is checked.
     */
    public static Validation customRegex(String regExp) {
        return new RegexpValidation(Pattern.compile(regExp));
    }

    public static Validation email() {
        return new EmailValidation();
    }

    public static Validation empty() {
        return EMPTY;
    }

    /**
     * Returns an empty list for any input that is not a TextInput or whose settings call for no
     * check; otherwise the list holds exactly one validation, e.g. a TEXT input with max value 50
     * gives [maxChars(50)], and with max value 0 gives [].
     */
    public static List<Validation> getValidations(FormInput formInput) {

        List<Validation> validations = new ArrayList<>();
        Validation v;
        if (formInput instanceof TextInput) {
            TextInput input = (TextInput) formInput;
            switch (input.getDataType()) {
                case TEXT:
                    // A max value of 0 means no limit, so no check is added.
                    if (input.getMaxValue() != 0) {
                        v = maxChars(input.getMaxValue());
                    } else {
                        return validations;
                    }
                    break;
                case NUMBER:
                case CURRENCY:
                    if (input.getMaxValue() != 0) {
                        v = maxNumber(BigDecimal.valueOf(input.getMaxValue()));
                    } else {
                        return validations;
                    }
                    break;
                case EMAIL:
                    v = email();
                    break;
                case PASSWORD:
                    // Password rules apply only to signup fields; other password inputs get no
                    // validation.
                    if (input.isSignupField()) {
                        v = password();
                    } else {
                        return validations;
                    }
                    break;
                case WEB_SITE:
                    v = webAddress();
                    break;
                case PHONE:
                    v = phone();
                    break;
                case CUSTOM:
                    Instructions instructions = input.getInstructions();
                    // A CUSTOM input needs both instructions and a non-empty regex; otherwise it
                    // gets no validation.
                    if (instructions != null && StringUtils.isNotEmpty(instructions.getValidationRegex())) {
                        v = customRegex(instructions.getValidationRegex());
                    } else {
                        return validations;
                    }
                    break;
                default:
                    return validations;
            }
            validations.add(v);
        }
        return validations;
    }

    public static Validation maxChars(int maxChars) {
        return new MaxCharsValidation(maxChars);
    }

    public static Validation maxNumber(BigDecimal maxNumber) {
        return new MaxNumberValidation(maxNumber);
    }

    public static Validation password() {
        return new PasswordValidation();
    }

    public static Validation phone() {
        return new PhoneValidation();
    }

    public static Validation ssn() {
        return new RegexpValidation(SNN_REGEXP);
    }

    public static Validation webAddress() {
        return new WebAddressValidation();
    }

    public static Validation zip() {
        return new RegexpValidation(ZIP_REGEXP);
    }
}
