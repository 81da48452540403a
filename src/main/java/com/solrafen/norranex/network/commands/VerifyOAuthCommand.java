/*
 * Builds the "verifyOAuth" request, answered with VerifyOAuthResponse. The nested Builder takes a
 * data source id, a device id and a numeric user id. build() takes the command from the base
 * builder, sets the endpoint and puts those three values into the command's parameter map.
 */
package com.solrafen.norranex.network.commands;

import com.solrafen.norranex.network.responses.VerifyOAuthResponse;

import java.util.Map;

/**
 * Asks whether an OAuth data source still has to be authorized by the user.
 */
public class VerifyOAuthCommand extends BaseApiRequest<VerifyOAuthResponse> {
    private VerifyOAuthCommand() {
    }

    @Override
    public String getCommand() {
        return "verifyOAuth";
    }

    @Override
    public Class<VerifyOAuthResponse> getResponseType() {
        return VerifyOAuthResponse.class;
    }

    public static class Builder extends RequestBuilder<VerifyOAuthCommand> {
        private String apiEndpoint;
        /**
         * Boxed, so it stays null until setDataSourceId is called, and that setter also accepts
         * null.
         */
        private Integer dataSourceId;
        private String deviceId;
        /**
         * A plain int with no initializer, so an unset user id is 0, and build() puts it without
         * any check.
         */
        private int userId;

        public Builder(String apiEndpoint) {
            this.apiEndpoint = apiEndpoint;
        }

        public Builder setDataSourceId(Integer dataSourceId) {
            this.dataSourceId = dataSourceId;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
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
        public VerifyOAuthCommand build() {
            VerifyOAuthCommand command = super.build();
            command.setApiEndpoint(this.apiEndpoint);
            Map<String, Object> params = command.getParams();
            // The data source id and device id go through addNotNullParam, while the user id below
            // is put directly.
            addNotNullParam("dataSourceId", this.dataSourceId, params);
            addNotNullParam(DEVICE_ID_KEY, this.deviceId, params);
            params.put(USER_ID_KEY, this.userId);
            return command;
        }

        @Override
        protected VerifyOAuthCommand createNewCommand() {
            return new VerifyOAuthCommand();
        }
    }
}
