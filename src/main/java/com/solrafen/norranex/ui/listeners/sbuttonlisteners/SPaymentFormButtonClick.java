/*
 * Runs the payment form button. A logged-in user gets the payment form pushed onto the form stack
 * for a result, while a user who is not logged in first sees a dialog offering to log in. Building
 * the form value and updating the bounds count come from SFormButtonClickBase. The login path
 * opens either the configured default login form or a LoginFragment dialog, and the click is not
 * retried from here afterwards.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.navigation.NavigationAction;
import com.solrafen.norranex.ui.fragments.LoginFragment;
import com.solrafen.norranex.utils.Utils;

import org.apache.commons.lang3.StringUtils;

public class SPaymentFormButtonClick extends SFormButtonClickBase {

    private Context context;

    public SPaymentFormButtonClick(Context context, Control control, SFormValue parentFormValue, String key) {
        super(control, parentFormValue, key);
        this.context = context;
    }

    /**
     * Builds the form value and updates the bounds count before pushing, and uses
     * pushFormForResult with the DEFAULT navigation action rather than a plain push.
     */
    private void pushForm() {
        SValue formValue = createFormValue();
        updateBoundsCount();
        GlobalApplication.getInstance().getAppFormManager().pushFormForResult(formValue.getControlId(), formValue, NavigationAction.DEFAULT);
    }

    /**
     * The context must be an Activity for the cast. A non-blank default login form id in the
     * config is pushed as an ordinary form; otherwise LoginFragment is shown as a dialog under the
     * tag user_info_fragment.
     */
    private void showLoginForm() {
        FragmentTransaction transaction = ((Activity) context).getFragmentManager().beginTransaction();
        Config appConfig = GlobalApplication.getInstance().getAppConfig();
        if (StringUtils.isNotBlank(appConfig.getDefaultLoginFormId())) {
            SValue loginFormValue = new SFormValue(appConfig.getDefaultLoginFormId());
            GlobalApplication.getInstance().getAppFormManager().pushForm(loginFormValue.getControlId(), loginFormValue);
        } else {
            LoginFragment loginFragment = new LoginFragment();
            loginFragment.show(transaction, "user_info_fragment");
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch; Login opens the login form and
     * Cancel only closes it. Texts come from Utils.getLocalString with English fallbacks.
     */
    private void showNeedToLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(Utils.getLocalString("warning", "Warning"));
        builder.setMessage(Utils.getLocalString("loginAlertText", "Log in to your account to complete this action"));
        builder.setPositiveButton(Utils.getLocalString("loginButton", "Login"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLoginForm();
            }

        }).setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Canceled.
            }

        }).setCancelable(false).show();
    }

    /**
     * Compares by reference with the EMPTY_USER sentinel, so only that exact instance counts as
     * logged out.
     */
    private boolean userIsAuthorized() {
        return GlobalApplication.getInstance().getUserInfo() != UserLoginInfo.EMPTY_USER;
    }

    @Override
    public void execute() {
        if (!userIsAuthorized()) {
            showNeedToLoginDialog();
        } else {
            pushForm();
        }
    }

}
