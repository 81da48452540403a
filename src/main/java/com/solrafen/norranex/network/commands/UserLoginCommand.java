/*
 * Describes the login call, whose answer is read as UserLoginResponse; the private constructor
 * leaves Builder as the only way to make one. Builder's build sets the endpoint on the base-built
 * command, then adds app id, device id, email and password to its parameters. The app state goes
 * through the getAppState override, not through build.
 */
package com.solrafen.norranex.network.commands;

import com.solrafen.norranex.network.responses.UserLoginResponse;

import java.util.Map;

/**
 * Signs a user in with email and password.
 */
public class UserLoginCommand extends BaseApiRequest<UserLoginResponse> {
    private UserLoginCommand() {
    }

    @Override
    public String getCommand() {
        return "login";
    }

    @Override
    public Class<UserLoginResponse> getResponseType() {
        return UserLoginResponse.class;
    }

    public static class Builder extends RequestBuilder<UserLoginCommand> {
        private String apiEndpoint;
        private String appId;
        /**
         * Read only through getAppState; null until setAppState is called.
         */
        private String appState;
        private String deviceId;
        private String email;
        private String password;

        public Builder(String apiEndpoint) {
            this.apiEndpoint = apiEndpoint;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppState(String appState) {
            this.appState = appState;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        @Override
        protected String getAppState() {
            return appState;
        }

        @Override
        public UserLoginCommand build() {
            UserLoginCommand command = super.build();
            // The endpoint given when the Builder was constructed is set on every built command;
            // per ApiRequest, getApiEndpoint is the URL the call is posted to.
            command.setApiEndpoint(this.apiEndpoint);
            Map<String, Object> params = command.getParams();
            addNotNullParam(APP_ID_KEY, this.appId, params);
            addNotNullParam(DEVICE_ID_KEY, this.deviceId, params);
            addNotNullParam(EMAIL_KEY, this.email, params);
            addNotNullParam("password", this.password, params);
            return command;
        }

        @Override
        protected UserLoginCommand createNewCommand() {
            return new UserLoginCommand();
        }
    }
}
