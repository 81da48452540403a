/*
 * Builds the "customLogin" request, whose response is read as UserLoginResponse. Login and
 * password go into a map that build() turns into a JSON string sent as setClause, while the
 * endpoint given to the builder is stored on the command. appState is the only value build()
 * requires.
 */
package com.solrafen.norranex.network.commands;

import com.solrafen.norranex.network.responses.UserLoginResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CustomUserLoginCommand extends BaseApiRequest {
    @Override
    public String getCommand() {
        return "customLogin";
    }

    @Override
    public Class getResponseType() {
        return UserLoginResponse.class;
    }

    public static class Builder extends RequestBuilder {
        private String apiEndpoint;
        private String appDbId;
        private String appState;
        private String consumerId;
        private String deviceId;
        /**
         * Collects the login and password entries; calling a setter again replaces its entry.
         */
        private Map fieldMap = new HashMap();
        private String operation;

        public Builder(String apiEndpoint) {
            this.apiEndpoint = apiEndpoint;
        }

        public Builder setAppDbId(String appDbId) {
            this.appDbId = appDbId;
            return this;
        }

        @Override
        protected String getAppState() {
            return appState;
        }

        public Builder setAppState(String appState) {
            this.appState = appState;
            return this;
        }

        public Builder setConsumerId(String consumerId) {
            this.consumerId = consumerId;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setLogin(String login) {
            this.fieldMap.put("login", login);
            return this;
        }

        public Builder setOperation(String operation) {
            this.operation = operation;
            return this;
        }

        public Builder setPassword(String password) {
            this.fieldMap.put("password", password);
            return this;
        }

        public CustomUserLoginCommand build() {
            // With login "a" and password "b" set, setClause becomes a JSON object holding those
            // two keys; with neither set it is "{}".
            JSONObject setClauseObject = new JSONObject(this.fieldMap);
            CustomUserLoginCommand command = (CustomUserLoginCommand) super.build();
            command.setApiEndpoint(this.apiEndpoint);
            // Runs after super.build(), which has already added appState when it is non-null; a
            // null appState throws NullPointerException here.
            checkNotNull("appState", this.appState);
            Map<String, Object> params = command.getParams();
            // These four are put without checks, so an unset value is stored as null in the map.
            params.put("operation", this.operation);
            params.put("consumerId", this.consumerId);
            params.put(RequestBuilder.APP_DB_ID_KEY, this.appDbId);
            params.put(RequestBuilder.DEVICE_ID_KEY, this.deviceId);
            params.put("setClause", setClauseObject.toString());
            return command;
        }

        @Override
        protected CustomUserLoginCommand createNewCommand() {
            return new CustomUserLoginCommand();
        }
    }
}
