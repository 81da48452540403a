/*
 * Validates email and password input and returns int flags that callers combine with bitwise OR,
 * where 1 marks a field that passed and each other value marks a specific failure.
 */
package com.solrafen.norranex.presentation.util.validation;

import android.util.Patterns;

public abstract class UserValidatorKt {

    private static final int PASSWORD_MIN_LENGTH = 8;

    public static final int validateEmail(String email) {
        int loginError = 2;
        if (!(email == null || email.length() == 0)) {
            loginError = 1;
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                loginError = 64;
            }
        }
        return loginError;
    }

    public static final int validatePasswordSingUp(String password) {
        int errors = 1;
        if (!(password == null || password.length() == 0)) {
            // Eight or more characters pass, so a seven-character password yields 32.
            if (password.length() < PASSWORD_MIN_LENGTH) {
                errors = 32;
            }
            return errors;
        }
        return 16;
    }

    public static final int validatePasswordLogin(String password) {
        int errors = 1;
        if (!(password == null || password.length() == 0)) {
            return errors;
        }
        return 16;
    }

    /**
     * A valid email with a seven-character password gives 1 | 32 = 33, so callers must test for
     * exactly 1, not for bit 1, to know that both fields passed.
     */
    public static final int validateUserCredentialsSignUp(String email, String password) {
        return validateEmail(email) | validatePasswordSingUp(password);
    }

    public static final int validateUserCredentialsLogin(String email, String password) {
        return validateEmail(email) | validatePasswordLogin(password);
    }
}
