/*
 * Checks the two validation functions of UserValidatorKt, which return an int made by OR-ing flag
 * bits, so each expected value is written as the bits it must hold.
 */
package com.solrafen.norranex.presentation.util.validation;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The checks the login and sign-up screens run on what the user typed (platform email pattern). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserValidatorTest {

    @Test
    public void loginAcceptsWellFormedCredentialsAndFlagsEachMistake() {
        // The bit 1 shows in passing and in failing results alike, so on its own it does not mark
        // success.
        assertEquals(1, UserValidatorKt.validateUserCredentialsLogin("ann@example.com", "x"));
        assertEquals(2 | 1, UserValidatorKt.validateUserCredentialsLogin("", "secret"));
        // A null password is taken as input and answered with flags rather than an exception.
        assertEquals(64 | 16, UserValidatorKt.validateUserCredentialsLogin("ann@", null));
    }

    @Test
    public void signUpWantsAPasswordOfEightCharacters() {
        // Sign-up adds 32 for the five-character password; the eleven-character one gets only 1.
        assertEquals(1 | 32, UserValidatorKt.validateUserCredentialsSignUp("ann@example.com", "short"));
        assertEquals(1, UserValidatorKt.validateUserCredentialsSignUp("ann@example.com", "long enough"));
    }
}
