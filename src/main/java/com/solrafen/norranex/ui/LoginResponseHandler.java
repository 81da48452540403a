package com.solrafen.norranex.ui;

import android.content.Context;
import android.widget.Toast;

import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.utils.Utils;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Tells the user how a login or sign-up with the given login went (a failure message, or that the
 * account still has to be activated) and passes the outcome on to the listener.
 */
public class LoginResponseHandler extends BasicLoginResponseHandler {
    private final Context context;
    private final String login;

    public LoginResponseHandler(Context context, String login, LoginResponseListener loginListener) {
        super(loginListener);
        this.context = context;
        this.login = login;
    }

    /**
     * A user who has not activated the account yet is logged in all the same, and is reminded of
     * the activation mail sent to the login.
     */
    @Override
    public void onSuccessResult(UserLoginInfo userLoginInfo) {
        if (!userLoginInfo.isActivated()) {
            showMessage(String.format(Utils.getLocalString("accountNotActivatedMessage",
                    "Please activate your account with the link sent to %s."), login));
        }
        notifyLoginHandled(userLoginInfo);
    }

    public void onError(Throwable e) {
        onErrorResult(0, e == null ? null : e.getMessage(),
                e instanceof Exception || e == null ? (Exception) e : new Exception(e));
    }

    @Override
    void onErrorResult(int errCode, String errorMessage, Exception exception) {
        Timber.e(exception, "Login of %s failed, code %d", login, errCode);
        showMessage(StringUtils.isNotBlank(errorMessage) ? errorMessage
                : Utils.getLocalString("loginFailedMessage", "Login failed. Please try again."));
        notifyErrorHandled();
    }

    private void showMessage(String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
