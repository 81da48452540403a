package com.solrafen.norranex.utils;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.application.BusMessages;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.presentation.util.validation.UserValidatorKt;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * Login, sign-up and logout of the app user from the login and sign-up dialogs and buttons.
 */
public final class LoginUtils {
    // Bits of UserValidatorKt's results.
    private static final int EMAIL_EMPTY = 2;
    private static final int EMAIL_INVALID = 64;
    private static final int PASSWORD_EMPTY = 16;
    private static final int PASSWORD_SHORT = 32;

    private LoginUtils() {
    }

    public static boolean hasSpaces(String value) {
        return value != null && value.matches(".*\\s.*");
    }

    /**
     * Whether users may sign up: the app offers a way of registration or a sign-up form.
     */
    public static boolean isSignUpEnabled() {
        Config config = GlobalApplication.getInstance().getAppConfig();
        if (config == null) {
            return false;
        }
        String[] types = config.getRegistrationTypes();
        return (types != null && types.length > 0) || StringUtils.isNotBlank(config.getDefaultSignUpFormId());
    }

    /**
     * Makes the user the app's current user.
     */
    public static void loginUser(UserLoginInfo loginInfo) {
        NorranexApplication.getInstance().setUserInfo(loginInfo);
    }

    /**
     * Asks the user whether to log out and, if so, asks the app to log the user out.
     */
    public static void logoutConfirmation(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(Utils.getLocalString("logoutConfirmationMessage", "Are you sure you want to log out?"))
                .setPositiveButton(Utils.getLocalString("okButton", "OK"),
                        (dialog, which) -> EventBus.getDefault().post(new BusMessages.LogoutUser()))
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), null)
                .show();
    }

    /**
     * The message for what is wrong with a login, or "" when it may be sent.
     */
    public static String validateUserCredentials(String login, String password) {
        if (StringUtils.isBlank(login)) {
            return Utils.getLocalString("emptyLoginMessage", "Please enter your email or user name");
        }
        return messageFor(UserValidatorKt.validatePasswordLogin(password));
    }

    /**
     * The message for what is wrong with a sign-up, or "" when it may be sent.
     */
    public static String validateUserCredentials(String email, String userName, String password) {
        String error = messageFor(UserValidatorKt.validateUserCredentialsSignUp(email, password));
        if (!error.isEmpty()) {
            return error;
        }
        if (StringUtils.isBlank(userName)) {
            return Utils.getLocalString("emptyUserNameMessage", "Please enter a user name");
        }
        if (hasSpaces(password)) {
            return Utils.getLocalString("passwordHasSpacesMessage", "Please enter the password without spaces");
        }
        return "";
    }

    /**
     * The same for a change of the user's details, where the new password is typed twice.
     */
    public static String validateUserCredentials(String email, String userName, String password, String verifyPassword) {
        String error = validateUserCredentials(email, userName, password);
        if (error.isEmpty() && !password.equals(verifyPassword)) {
            return Utils.getLocalString("passwordsDoNotMatchMessage", "The passwords do not match");
        }
        return error;
    }

    private static String messageFor(int errors) {
        if ((errors & EMAIL_EMPTY) != 0) {
            return Utils.getLocalString("emptyEmailMessage", "Please enter your email");
        }
        if ((errors & EMAIL_INVALID) != 0) {
            return Utils.getLocalString("validEmailAddressMessage", "Please enter a valid email address");
        }
        if ((errors & PASSWORD_EMPTY) != 0) {
            return Utils.getLocalString("emptyPasswordMessage", "Please enter a password");
        }
        if ((errors & PASSWORD_SHORT) != 0) {
            return Utils.getLocalString("passwordLengthMessage", "Please enter at least 8 characters for a password");
        }
        return "";
    }
}
