/*
 * Describes the deleteUser call, whose answer is read as UserDeleteResponse. Its Builder gathers
 * app, device, platform and the two user identifiers. In build it sets the endpoint on the command
 * made by the base builder, then copies the fields into that command.
 */
package com.solrafen.norranex.network.commands;

import com.solrafen.norranex.network.responses.UserDeleteResponse;

import java.util.Map;

/**
 * Deletes the account of the signed-in user, named by both its id and its guid.
 */
public class UserDeleteCommand extends BaseApiRequest<UserDeleteResponse> {
    private UserDeleteCommand() {
    }

    @Override
    public String getCommand() {
        return "deleteUser";
    }

    @Override
    public Class<UserDeleteResponse> getResponseType() {
        return UserDeleteResponse.class;
    }

    public static class Builder extends RequestBuilder<UserDeleteCommand> {
        private String apiEndpoint;
        private String appId;
        private String deviceId;
        /**
         * Boxed so that an unset platform stays null and can be told apart from a set 0;
         * setPlatform takes a primitive int.
         */
        private Integer platform;
        private String userGuidId;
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

        public Builder setUserGuidId(String userGuidId) {
            this.userGuidId = userGuidId;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        @Override
        protected String getAppState() {
            // This call sends no app state of its own, unlike the login and sign-up builders,
            // which return their setter's value.
            return null;
        }

        /**
         * A platform set here replaces the one the base build puts.
         */
        @Override
        public UserDeleteCommand build() {
            UserDeleteCommand command = super.build();
            command.setApiEndpoint(this.apiEndpoint);
            Map<String, Object> params = command.getParams();
            addNotNullParam(APP_ID_KEY, this.appId, params);
            addNotNullParam(DEVICE_ID_KEY, this.deviceId, params);
            // The nullable variant is used here, unlike the calls around it, because setPlatform
            // may never be called.
            addNullableParam(PLATFORM_KEY, this.platform, params);
            // Both the guid and the plain id are passed; USER_ID_KEY comes from the base type,
            // while "userGuidId" is a literal key.
            addNotNullParam("userGuidId", this.userGuidId, params);
            addNotNullParam(USER_ID_KEY, this.userId, params);
            return command;
        }

        @Override
        protected UserDeleteCommand createNewCommand() {
            return new UserDeleteCommand();
        }
    }
}
