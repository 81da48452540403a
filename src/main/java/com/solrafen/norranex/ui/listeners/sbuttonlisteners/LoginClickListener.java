/*
 * Routes a login button tap to one of four flows, chosen by the button's mode and its
 * surroundings. OAuth mode starts the OAuth flow with the button's consumer id and stops there.
 * Any mode other than General, inside a form presenter whose control is a LoginControl, submits
 * that form instead. Otherwise the app config's default login form is pushed if its id is set. If
 * no id is set, a LoginFragment dialog is shown, and its listener logs the user in through
 * LoginUtils.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.app.FragmentTransaction;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.config.controls.LoginButton;
import com.solrafen.norranex.config.controls.LoginControl;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.AsyncHandler;
import com.solrafen.norranex.interfaces.LoginListener;
import com.solrafen.norranex.network.OAuthHelper;
import com.solrafen.norranex.ui.fragments.LoginFragment;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.ui.view.form.FormPresenterBase;
import com.solrafen.norranex.utils.LoginUtils;

import org.apache.commons.lang3.StringUtils;

public class LoginClickListener implements Executor {

    private Activity activity;
    private SView parentView;
    private LoginButton loginButton;

    public LoginClickListener(Activity activity, LoginButton button, SView parentView) {
        this.activity = activity;
        this.loginButton = button;
        this.parentView = parentView;
    }

    @Override
    public void execute() {
        String mode = loginButton.getMode();
        // equals is called on the literal, so a null mode just fails this test and falls through.
        if ("OAuth".equals(mode)) {

            OAuthHelper.startOAuth(
                    null,
                    loginButton.getConsumerId(),
                    activity,
                    new AsyncHandler<String>() {
                        @Override
                        public void onError(Exception e) {
                        }

                        @Override
                        public void onSuccess(String successMessage) {
                        }
                    });
            // Returning here keeps the default login UI from opening as well.
            return;

        } else if (!"General".equals(mode) && parentView instanceof FormPresenterBase) {
            if (((FormPresenterBase) parentView).getControl() instanceof LoginControl) {
                // Account Control with login button handled by its controller for handling all tasks.
                ((FormPresenterBase) parentView).formSubmit();
                return;
            }
        }

        // here goes code to show default Login screen UI and processing.
        Config appConfig = GlobalApplication.getInstance().getAppConfig();

        // A missing config or a blank form id, including whitespace only, counts as no default
        // form and leads to the fragment fallback.
        boolean isDefaultLoginFormExist = (appConfig!=null && StringUtils.isNotBlank(appConfig.getDefaultLoginFormId()));

        if (isDefaultLoginFormExist) {
            // use the default login form from the app config.
            SValue formValue = new SFormValue(appConfig.getDefaultLoginFormId());
            GlobalApplication.getInstance().getAppFormManager().pushForm(formValue.getControlId(), formValue);
        } else {
            FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
            // The consumer id is passed as its decimal string, so 42 becomes "42".
            LoginFragment form = LoginFragment.newInstance(loginButton.getOperationName(), Integer.toString(loginButton.getConsumerId()));
            form.setLoginListener(new LoginListener() {
                @Override
                public void onLogin(UserLoginInfo info) {
                    LoginUtils.loginUser(info);
                }
            });

            // The fragment is shown as a dialog through the activity's fragment manager, under the
            // tag "dialog".
            form.show(fragmentTransaction, "dialog");
        }
    }
}
