/*
 * Builds the "removeUser" request, answered with UserRemoveResponse. The nested Builder holds the
 * endpoint and a numeric user id. build() takes the command from the base builder, sets the
 * endpoint and puts the id into its parameter map.
 */
package com.solrafen.norranex.network.commands;

import com.solrafen.norranex.network.responses.UserRemoveResponse;

import java.util.Map;

/**
 * Removes the account of an app user (the "remove account" button of an app's form).
 */
public class UserRemoveCommand extends BaseApiRequest<UserRemoveResponse> {
    private UserRemoveCommand() {
    }

    @Override
    public String getCommand() {
        return "removeUser";
    }

    @Override
    public Class<UserRemoveResponse> getResponseType() {
        return UserRemoveResponse.class;
    }

    public static class Builder extends RequestBuilder<UserRemoveCommand> {
        private String apiEndpoint;
        /**
         * Starts at -1, and build() puts the id without any check, so a builder used without
         * setUserId sends userId -1.
         */
        private int userId = -1;

        public Builder(String apiEndpoint) {
            this.apiEndpoint = apiEndpoint;
        }

        public Builder setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        @Override
        protected String getAppState() {
            return null;
        }

        @Override
        public UserRemoveCommand build() {
            UserRemoveCommand command = super.build();
            command.setApiEndpoint(this.apiEndpoint);
            Map<String, Object> params = command.getParams();
            // Map.put replaces any value already stored under USER_ID_KEY by the base build.
            params.put(USER_ID_KEY, this.userId);
            return command;
        }

        @Override
        protected UserRemoveCommand createNewCommand() {
            return new UserRemoveCommand();
        }
    }
}
