package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.content.Context;

import com.solrafen.norranex.application.BusMessages;
import com.solrafen.norranex.config.controls.LogoutButton;
import com.solrafen.norranex.utils.LoginUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Action of a logout button (or a tab holding one): asks the user to confirm when the button
 * wants it and there is an activity to ask in, then asks the app to log the user out.
 */
public class LogoutClickListener implements Executor {

    private final LogoutButton button;
    private final Context context;

    public LogoutClickListener(LogoutButton button, Context context) {
        this.button = button;
        this.context = context;
    }

    @Override
    public void execute() {
        if (button.isNeedConfirmation() && context instanceof Activity) {
            LoginUtils.logoutConfirmation((Activity) context);
        } else {
            EventBus.getDefault().post(new BusMessages.LogoutUser());
        }
    }
}
