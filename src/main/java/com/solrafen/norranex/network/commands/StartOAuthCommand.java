/*
 * Builds the "startOAuth" request, read as StartOAuthResponse, for the endpoint given to the
 * builder. It requires a device id, always sends the user id, and passes consumer id and
 * datasource id through only when set.
 */
package com.solrafen.norranex.network.commands;

import com.solrafen.norranex.network.responses.StartOAuthResponse;

import java.util.Map;

public class StartOAuthCommand extends BaseApiRequest {
    @Override
    public String getCommand() {
        return "startOAuth";
    }

    @Override
    public Class getResponseType() {
        return StartOAuthResponse.class;
    }

    public static class Builder extends RequestBuilder {
        private String apiEndpoint;
        /**
         * Kept as Integer so null can stand for unset, which the optional puts in build() rely on.
         */
        private Integer consumerId;
        private Integer dataSourceId;
        private String deviceId;
        /**
         * An int defaulting to 0, so an unset user id is sent as 0 rather than rejected.
         */
        private int userId;

        public Builder(String apiEndpoint) {
            this.apiEndpoint = apiEndpoint;
        }

        public Builder setConsumerId(Integer consumerId) {
            this.consumerId = consumerId;
            return this;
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

        public StartOAuthCommand build() {
            StartOAuthCommand command = (StartOAuthCommand) super.build();
            command.setApiEndpoint(this.apiEndpoint);
            Map<String, Object> params = command.getParams();
            // deviceId is checked first; a null one throws NullPointerException before any later
            // value is added.
            addNotNullParam(RequestBuilder.DEVICE_ID_KEY, this.deviceId, params);
            // The boxed int can never be null, so this behaves like a plain put.
            addNotNullParam(RequestBuilder.USER_ID_KEY, this.userId, params);
            // Optional. A null dataSourceId or consumerId is left out of the request.
            addNullableParam(DATASOURCE_ID_KEY, this.dataSourceId, params);
            addNullableParam(CONSUMER_ID_KEY, this.consumerId, params);
            return command;
        }

        @Override
        protected StartOAuthCommand createNewCommand() {
            return new StartOAuthCommand();
        }
    }
}
