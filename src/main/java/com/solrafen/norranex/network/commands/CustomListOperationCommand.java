/*
 * Builds the request sent with command "listCustomOperation", which only the nested Builder can
 * create. The builder takes the operation name up front and collects the rest through chained
 * setters. Its build() first lets RequestBuilder create the command and add the shared parameters,
 * then adds its own, throwing if a required value is missing. No endpoint is set here, so
 * getApiEndpoint() returns null for this command.
 */
package com.solrafen.norranex.network.commands;

import java.util.Map;

public class CustomListOperationCommand extends BaseApiRequest {
    private CustomListOperationCommand() {
    }

    @Override
    public String getCommand() {
        return "listCustomOperation";
    }

    @Override
    public Class getResponseType() {
        return null;
    }

    public static class Builder extends RequestBuilder {
        private Integer appDbId;
        private int dataSourceId;
        private String deviceId;
        private String inputClause;
        private String setClause;
        /**
         * Defaults to -1, which build() sends when setUserId is never called.
         */
        private int userId = -1;
        private String userInfo;
        private String operationName;

        public Builder(String operationName) {
            this.operationName = operationName;
        }

        public Builder setAppDbId(Integer appDbId) {
            this.appDbId = appDbId;
            return this;
        }

        public Builder setDataSourceId(int dataSourceId) {
            this.dataSourceId = dataSourceId;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setInputClause(String inputClause) {
            this.inputClause = inputClause;
            return this;
        }

        public Builder setSetClause(String setClause) {
            this.setClause = setClause;
            return this;
        }

        public Builder setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        public Builder setUserInfo(String userInfo) {
            this.userInfo = userInfo;
            return this;
        }

        @Override
        protected String getAppState() {
            return null;
        }

        public CustomListOperationCommand build() {
            // The cast holds because createNewCommand returns this class and the base build()
            // returns that same object.
            CustomListOperationCommand command = (CustomListOperationCommand) super.build();
            Map<String, Object> params = command.getParams();
            addNotNullParam("operation", operationName, params);
            addNotNullParam(RequestBuilder.APP_DB_ID_KEY, appDbId, params);
            params.put(RequestBuilder.USER_ID_KEY, userId);
            // dataSourceId defaults to 0, so setDataSourceId must be called with a non-zero value
            // or this throws IllegalStateException naming datasourceId; operation and appDbId,
            // checked just before, throw NullPointerException when null.
            checkArgument(dataSourceId != 0, DATASOURCE_ID_KEY);
            params.put(RequestBuilder.DATASOURCE_ID_KEY, dataSourceId);
            addNotNullParam(RequestBuilder.DEVICE_ID_KEY, deviceId, params);
            addNotNullParam("setClause", setClause, params);
            addNotNullParam("inputClause", inputClause, params);
            addNotNullParam("info", userInfo, params);
            return command;
        }

        @Override
        protected CustomListOperationCommand createNewCommand() {
            return new CustomListOperationCommand();
        }
    }
}
