package com.solrafen.norranex.application;

import android.location.Location;

import com.solrafen.norranex.config.UserLoginInfo;

/**
 * The events the app posts on EventBus.
 */
public final class BusMessages {

    private BusMessages() {
    }

    /**
     * Show the loading indicator, with an optional label.
     */
    public static class ShowProgressBar {
        public final String label;

        public ShowProgressBar() {
            this(null);
        }

        public ShowProgressBar(String label) {
            this.label = label;
        }
    }

    /**
     * A submit has ended; formId names the submitted form, or is null when the submit failed or
     * did not say.
     */
    public static class SubmitFinishedEvent {
        public final String formId;

        public SubmitFinishedEvent() {
            this(null);
        }

        public SubmitFinishedEvent(String formId) {
            this.formId = formId;
        }
    }

    /**
     * The app's trial is over: submitting needs a Norranex subscription.
     */
    public static class NeedNorranexSubscription {
    }

    /**
     * The control needs an in-app subscription before it can be used.
     */
    public static class NeedIapSubscription {
        public final String controlId;

        public NeedIapSubscription(String controlId) {
            this.controlId = controlId;
        }
    }

    /**
     * Start buying a product; type is "subs" or "inapp".
     */
    public static class StartPurchaseEvent {
        public final String productId;
        public final String type;
        public final String controlId;

        public StartPurchaseEvent(String productId, String type, String controlId) {
            this.productId = productId;
            this.type = type;
            this.controlId = controlId;
        }
    }

    /**
     * A new device location is known.
     */
    public static class UpdateLocation {
        public final Location location;

        public UpdateLocation(Location location) {
            this.location = location;
        }
    }

    /**
     * The signed-in user has changed (login, logout or an update).
     */
    public static class UserInfoChanged {
        public final UserLoginInfo loginInfo;

        public UserInfoChanged(UserLoginInfo loginInfo) {
            this.loginInfo = loginInfo;
        }
    }

    /**
     * The server has disabled the user: log out.
     */
    public static class LogoutUser {
    }

    /**
     * The server has disabled the app: load it again.
     */
    public static class ReloadApplication {
    }

    /**
     * The number of submissions waiting to be sent has changed.
     */
    public static class ChangeUnfinishedSubmissions {
    }

    /**
     * A waiting submission needs the user to sign in to the OAuth data source first.
     */
    public static class OAuthRegistrationEvent {
        public final int dataSourceId;
        public final long taskId;

        public OAuthRegistrationEvent(int dataSourceId, long taskId) {
            this.dataSourceId = dataSourceId;
            this.taskId = taskId;
        }
    }
}
