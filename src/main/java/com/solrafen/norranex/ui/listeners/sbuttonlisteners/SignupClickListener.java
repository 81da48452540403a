/*
 * Opens sign-up. When the app config names a default sign-up form, a new SFormValue for it is
 * pushed through the app form manager. Otherwise a SignupFragment dialog is shown on the given
 * activity, and its login callback passes the returned user info to LoginUtils.loginUser.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.app.FragmentTransaction;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.interfaces.LoginListener;
import com.solrafen.norranex.ui.fragments.SignupFragment;
import com.solrafen.norranex.utils.LoginUtils;

import org.apache.commons.lang3.StringUtils;

public class SignupClickListener implements Executor {

    private Activity activity;

    public SignupClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        String signUpFormId = GlobalApplication.getInstance().getAppConfig().getDefaultSignUpFormId();
        // A null, empty or whitespace-only form id falls through to the fragment dialog.
        if (!StringUtils.isBlank(signUpFormId)) {
            SFormValue formValue = new SFormValue(signUpFormId);
            GlobalApplication.getInstance().getAppFormManager().pushForm(signUpFormId, formValue);
            return;
        }
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        SignupFragment signupFragment = new SignupFragment();
        signupFragment.setListener(new LoginListener() {
            @Override
            public void onLogin(UserLoginInfo userLoginInfo) {
                LoginUtils.loginUser(userLoginInfo);
            }
        });
        // DialogFragment.show adds the fragment under the tag dialog and commits the transaction.
        signupFragment.show(ft, "dialog");
    }
}
