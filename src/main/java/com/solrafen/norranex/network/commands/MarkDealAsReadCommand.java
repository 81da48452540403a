/*
 * Builds the "markDealAsRead" request, read as SuccessResponse, for the endpoint given to the
 * builder. build() requires appId, dealId and deviceId, checked in that order so the first null
 * one is named in the NullPointerException, and always sends a user id.
 */
package com.solrafen.norranex.network.commands;

import com.solrafen.norranex.network.responses.SuccessResponse;

import java.util.Map;

public class MarkDealAsReadCommand extends BaseApiRequest<SuccessResponse> {
    @Override
    public String getCommand() {
        return "markDealAsRead";
    }

    @Override
    public Class getResponseType() {
        return SuccessResponse.class;
    }

    public static class Builder extends RequestBuilder {
        private String apiEndpoint;
        private String appId;
        private String dealId;
        private String deviceId;
        /**
         * Sent as -1 when setUserId is never called.
         */
        private int userId = -1;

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

        public Builder setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        public Builder setDealId(String dealId) {
            this.dealId = dealId;
            return this;
        }

        @Override
        protected String getAppState() {
            return null;
        }

        public MarkDealAsReadCommand build() {
            // Starts from the command RequestBuilder.build() made, which already holds cmd,
            // platform, format, codeVersion and encodeResponse.
            MarkDealAsReadCommand command = (MarkDealAsReadCommand) super.build();
            // The endpoint comes only from the constructor argument and may be null.
            command.setApiEndpoint(this.apiEndpoint);
            Map<String, Object> params = command.getParams();
            addNotNullParam("appId", this.appId, params);
            addNotNullParam("dealId", this.dealId, params);
            addNotNullParam(RequestBuilder.DEVICE_ID_KEY, this.deviceId, params);
            // Put with no check; the int is boxed, so it cannot be null.
            params.put(RequestBuilder.USER_ID_KEY, this.userId);
            return command;
        }

        @Override
        protected MarkDealAsReadCommand createNewCommand() {
            return new MarkDealAsReadCommand();
        }
    }
}
