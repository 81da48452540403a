/*
 * Builds the "submitForm" request, read as SubmitFormResponse, which only the nested Builder can
 * create. The builder gathers form data, ids and flags through chained setters; build() lets
 * RequestBuilder add the shared parameters and appState, then checks and adds its own, throwing
 * NullPointerException at the first required value that is null. Two flags are sent only when
 * true.
 */
package com.solrafen.norranex.network.commands;

import com.solrafen.norranex.config.database.orm.FormSubmitTaskRecord;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.network.responses.SubmitFormResponse;

import java.util.Map;

public class SubmitFormCommand extends BaseApiRequest {
    private SubmitFormCommand() {
    }

    @Override
    public String getCommand() {
        return "submitForm";
    }

    @Override
    public Class getResponseType() {
        return SubmitFormResponse.class;
    }

    public static class Builder extends RequestBuilder {
        private String apiEndpoint;
        private Integer appDbId;
        private String appId;
        private String appState;
        private long appVersion;
        private String data;
        private String deviceId;
        private boolean forceListOperation = false;
        private String formId;
        private boolean isProduction;
        private boolean isSubscriber;
        private String requestId;
        private FormSubmitTaskRecord.UserChosenReportType userReportType;
        /**
         * Defaults to -1 and is sent as is when setUserId is never called; appVersion likewise
         * goes out as 0.
         */
        private int userId = -1;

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

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setFormId(String formId) {
            this.formId = formId;
            return this;
        }

        public Builder setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        public Builder setUserReportType(FormSubmitTaskRecord.UserChosenReportType userReportType) {
            this.userReportType = userReportType;
            return this;
        }

        public Builder setSubscriber(boolean isSubscriber) {
            this.isSubscriber = isSubscriber;
            return this;
        }

        public Builder setProduction(boolean isProduction) {
            this.isProduction = isProduction;
            return this;
        }

        public Builder setAppDbId(Integer appDbId) {
            this.appDbId = appDbId;
            return this;
        }

        public Builder setAppVersion(long appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setForceListOperation(boolean forceListOperation) {
            this.forceListOperation = forceListOperation;
            return this;
        }

        @Override
        protected String getAppState() {
            return this.appState;
        }

        public SubmitFormCommand build() {
            SubmitFormCommand command = (SubmitFormCommand) super.build();
            command.setApiEndpoint(this.apiEndpoint);
            // By this point super.build() has already put appState in the map if it was set; this
            // check only rejects a null one.
            checkNotNull(APP_STATE_KEY, this.appState);
            Map<String, Object> params = command.getParams();
            // Required, in this order: appDbId, appId, formId, then userReportType, data,
            // requestId and deviceId below; the first null one stops build().
            addNotNullParam(APP_DB_ID_KEY, this.appDbId, params);
            addNotNullParam(APP_ID_KEY, this.appId, params);
            addNotNullParam("formId", this.formId, params);
            params.put(USER_ID_KEY, Integer.valueOf(this.userId));
            // Writes the same value under the same key the base build() already filled.
            params.put("codeVersion", NewNorranexRequestor.CODE_VERSION);
            checkNotNull("userReportType", this.userReportType);
            // The enum's ordinal is sent, so reordering the UserChosenReportType constants changes
            // the number sent; the third constant, for example, goes out as 2.
            params.put("userReportType", Integer.valueOf(this.userReportType.ordinal()));
            addNotNullParam("data", this.data, params);
            // isSubscriber and appVersion are always sent, as a Boolean and a Long.
            params.put("isSubscriber", Boolean.valueOf(this.isSubscriber));
            params.put("appVersion", Long.valueOf(this.appVersion));
            addNotNullParam("requestId", this.requestId, params);
            addNotNullParam(DEVICE_ID_KEY, this.deviceId, params);
            // forcealo appears only when the flag is true; a false flag leaves the key out rather
            // than sending false.
            if (this.forceListOperation) {
                params.put("forcealo", true);
            }
            // The literal matches PRODUCTION_KEY and, like forcealo, is only added when true.
            if (this.isProduction) {
                params.put("production", true);
            }
            return command;
        }

        @Override
        protected SubmitFormCommand createNewCommand() {
            return new SubmitFormCommand();
        }
    }
}
