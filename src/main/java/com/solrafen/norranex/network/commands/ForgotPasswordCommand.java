/*
 * Builds the "forgotPassword" request, read as ResetPasswordResponse, carrying an app id and an
 * email and using the endpoint passed to the builder's constructor.
 */
package com.solrafen.norranex.network.commands;

import com.solrafen.norranex.network.responses.ResetPasswordResponse;

import java.util.Map;

public class ForgotPasswordCommand extends BaseApiRequest {
    @Override
    public String getCommand() {
        return "forgotPassword";
    }

    @Override
    public Class getResponseType() {
        return ResetPasswordResponse.class;
    }

    public static class Builder extends RequestBuilder {
        private String apiEndpoint;
        private String appId;
        private String email;

        public Builder(String apiEndpoint) {
            this.apiEndpoint = apiEndpoint;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        @Override
        protected String getAppState() {
            // Null keeps RequestBuilder.build() from adding appState to this request.
            return null;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public ForgotPasswordCommand build() {
            ForgotPasswordCommand command = (ForgotPasswordCommand) super.build();
            command.setApiEndpoint(this.apiEndpoint);
            Map<String, Object> params = command.getParams();
            // appId is checked before email, so if both are null the NullPointerException names
            // appId; either one missing stops build().
            addNotNullParam("appId", this.appId, params);
            addNotNullParam(RequestBuilder.EMAIL_KEY, this.email, params);
            return command;
        }

        @Override
        protected ForgotPasswordCommand createNewCommand() {
            return new ForgotPasswordCommand();
        }
    }
}
