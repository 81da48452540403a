/*
 * Builds the "logoutOAuth" request, read as UserLogoutResponse, for the endpoint given to the
 * builder. It always sends the user id and device id, and adds consumer id and datasource id only
 * when they were set.
 */
package com.solrafen.norranex.network.commands;

import com.solrafen.norranex.network.responses.UserLogoutResponse;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LogoutOAuthCommand extends BaseApiRequest {
    @Override
    public String getCommand() {
        return "logoutOAuth";
    }

    @Override
    public Class getResponseType() {
        return UserLogoutResponse.class;
    }

    public static class Builder extends RequestBuilder {
        private String apiEndpoint;
        private String consumerId;
        /**
         * Boxed so null can mark an unset value, even though the setter takes an int.
         */
        private Integer datasourceId;
        private String deviceId;
        /**
         * Defaults to 0 when setUserId is not called.
         */
        private int userId;

        public Builder(String apiEndpoint) {
            this.apiEndpoint = apiEndpoint;
        }

        public Builder setConsumerId(String consumerId) {
            this.consumerId = consumerId;
            return this;
        }

        public Builder setDatasourceId(int datasourceId) {
            this.datasourceId = datasourceId;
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

        public LogoutOAuthCommand build() {
            LogoutOAuthCommand command = (LogoutOAuthCommand) super.build();
            command.setApiEndpoint(this.apiEndpoint);
            Map<String, Object> params = command.getParams();
            // The int is boxed before the check, so this never throws and sends 0 when unset.
            addNotNullParam(RequestBuilder.USER_ID_KEY, this.userId, params);
            // isNotBlank skips null, empty and whitespace-only values such as "  ", leaving
            // consumerId out of the request.
            if (StringUtils.isNotBlank(this.consumerId)) {
                addNotNullParam("consumerId", this.consumerId, params);
            }
            if (this.datasourceId != null) {
                addNotNullParam(DATASOURCE_ID_KEY, this.datasourceId, params);
            }
            // deviceId is the one value here whose absence throws NullPointerException.
            addNotNullParam(RequestBuilder.DEVICE_ID_KEY, this.deviceId, params);
            return command;
        }

        @Override
        protected LogoutOAuthCommand createNewCommand() {
            return new LogoutOAuthCommand();
        }
    }
}
