/*
 * Builds the "logout" request, whose answer is read as UserLogoutResponse. The caller fills the
 * nested Builder with an endpoint, app id, device id, platform and user guid, then calls build().
 * build() first takes the command from the base builder, then sets the endpoint and writes the
 * builder's values into the command's parameter map. Those entries are therefore added after
 * whatever the base build placed there.
 */
package com.solrafen.norranex.network.commands;

import com.solrafen.norranex.network.responses.UserLogoutResponse;

import java.util.Map;

/**
 * Signs the user out on the server. The user is named by its guid, sent as userId.
 */
public class UserLogoutCommand extends BaseApiRequest<UserLogoutResponse> {
    private UserLogoutCommand() {
    }

    @Override
    public String getCommand() {
        return "logout";
    }

    @Override
    public Class<UserLogoutResponse> getResponseType() {
        return UserLogoutResponse.class;
    }

    public static class Builder extends RequestBuilder<UserLogoutCommand> {
        private String apiEndpoint;
        private String appId;
        private String deviceId;
        /**
         * Boxed, so an unset platform stays null; setPlatform takes an int and boxes it.
         */
        private Integer platform;
        private String userId;

        public Builder(String apiEndpoint) {
            this.apiEndpoint = apiEndpoint;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setPlatform(int platform) {
            this.platform = platform;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        @Override
        protected String getAppState() {
            // Returns null: this builder supplies no app state of its own.
            return null;
        }

        /**
         * A platform set here replaces the one the base build puts.
         */
        @Override
        public UserLogoutCommand build() {
            // Must come first: the endpoint and parameters below are written onto the command this
            // call returns.
            UserLogoutCommand command = super.build();
            command.setApiEndpoint(this.apiEndpoint);
            Map<String, Object> params = command.getParams();
            addNotNullParam(APP_ID_KEY, this.appId, params);
            addNotNullParam(DEVICE_ID_KEY, this.deviceId, params);
            addNullableParam(PLATFORM_KEY, this.platform, params);
            addNotNullParam(USER_ID_KEY, this.userId, params);
            return command;
        }

        @Override
        protected UserLogoutCommand createNewCommand() {
            // Only code inside UserLogoutCommand can call the private constructor, so this hands
            // the base builder its new instance.
            return new UserLogoutCommand();
        }
    }
}
