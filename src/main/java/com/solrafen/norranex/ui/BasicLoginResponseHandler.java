/*
 * Turns a user response into login info and passes it to a listener. parseResponse reports a null
 * user through onErrorResult; any other user is mapped and handed to onSuccessResult. Subclasses
 * implement both hooks and call notifyLoginHandled or notifyErrorHandled to reach the listener.
 */
package com.solrafen.norranex.ui;

import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.logger.Analytics;
import com.solrafen.norranex.logger.LoginEvent;
import com.solrafen.norranex.network.responses.NorranexUser;
import com.solrafen.norranex.utils.UserLoginInfoUtils;

public abstract class BasicLoginResponseHandler {
    private final LoginResponseListener loginListener;

    public interface LoginResponseListener {
        void onLogin(UserLoginInfo userInfo);

        void onError();
    }

    public BasicLoginResponseHandler(LoginResponseListener loginListener) {
        this.loginListener = loginListener;
    }

    public void parseResponse(NorranexUser unsyncUser) {
        if (unsyncUser == null) {
            onErrorResult(0, "", new Exception("User is null"));
            return;
        }
        onSuccessResult(UserLoginInfoUtils.from(unsyncUser));
    }

    public abstract void onSuccessResult(UserLoginInfo object);

    abstract void onErrorResult(int errCode, String errorMessage, Exception exception);

    void notifyLoginHandled(UserLoginInfo userLoginInfo) {
        // An ID of -1 skips the analytics login event, but the listener is still called.
        if (userLoginInfo.getID() != -1) {
            Analytics.logEvent(new LoginEvent());
        }
                loginListener.onLogin(userLoginInfo);
    }

    void notifyErrorHandled() {
        loginListener.onError();
    }
}
