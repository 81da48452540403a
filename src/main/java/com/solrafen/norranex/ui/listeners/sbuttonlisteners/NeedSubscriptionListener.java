package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import com.solrafen.norranex.application.BusMessages;

import org.greenrobot.eventbus.EventBus;

/**
 * Action of a control that is for subscribers only while the user has no subscription and the
 * trial is over: instead of running the control, it asks the app to offer the in-app
 * subscription for it.
 */
public class NeedSubscriptionListener implements Executor {

    private final String controlId;

    public NeedSubscriptionListener(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public void execute() {
        EventBus.getDefault().post(new BusMessages.NeedIapSubscription(controlId));
    }
}
