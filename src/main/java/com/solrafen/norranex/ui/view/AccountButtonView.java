/*
 * Button view that narrows its enabled state by login status: login, signup and login-control
 * buttons are enabled only while no user is logged in, and logout and remove-account buttons only
 * while one is.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.LoginButton;
import com.solrafen.norranex.config.controls.LoginControl;
import com.solrafen.norranex.config.controls.LogoutButton;
import com.solrafen.norranex.config.controls.RemoveAccountButton;
import com.solrafen.norranex.config.controls.SignupButton;

public class AccountButtonView extends SCustomButtonView {

    public AccountButtonView(Context context, Control control) {
        super(context, control);
    }

    public boolean checkEnable(boolean viewEnable) {
        boolean enable = viewEnable;
        Control control = getControl();
        // Login status is tested by identity against the EMPTY_USER sentinel, e.g. a LoginButton
        // asked to enable while a user is logged in gets false; other control types keep the flag
        // as given.
        if (control instanceof LoginButton || control instanceof SignupButton || control instanceof LoginControl) {
            UserLoginInfo loginInfo = GlobalApplication.getInstance().getUserInfo();
            enable = viewEnable && loginInfo == UserLoginInfo.EMPTY_USER;
        } else if (control instanceof LogoutButton || control instanceof RemoveAccountButton) {
            UserLoginInfo loginInfo = GlobalApplication.getInstance().getUserInfo();
            enable = viewEnable && loginInfo != UserLoginInfo.EMPTY_USER;
        }
        return enable;
    }

    /**
     * Because the flag passes through checkEnable, a caller can always disable the view but can
     * enable it only when the login status allows.
     */
    @Override
    public void setViewEnabled(boolean checkEnable) {
        super.setViewEnabled(checkEnable(checkEnable));
    }
}
