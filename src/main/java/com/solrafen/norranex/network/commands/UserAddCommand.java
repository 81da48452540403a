/*
 * Describes the userAdd API call, whose answer is read as UserLoginResponse, the same type the
 * login command uses. The private constructor means instances come only from Builder. Builder
 * collects the sign-up fields through chained setters. In build, it takes the command made by the
 * base builder, sets its endpoint and copies the fields into the command's parameter map.
 */
package com.solrafen.norranex.network.commands;

import android.location.Location;

import com.solrafen.norranex.network.responses.UserLoginResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Signs a new user up. Email and password are required; the profile fields are sent only when set.
 */
public class UserAddCommand extends BaseApiRequest<UserLoginResponse> {
    /**
     * Private so that a command can only be made through Builder.createNewCommand.
     */
    private UserAddCommand() {
    }

    @Override
    public String getCommand() {
        return "userAdd";
    }

    @Override
    public Class<UserLoginResponse> getResponseType() {
        return UserLoginResponse.class;
    }

    public static class Builder extends RequestBuilder<UserAddCommand> {
        /**
         * The URL the command is posted to, fixed when the Builder is constructed and copied onto
         * the command in build.
         */
        private String apiEndpoint;
        private String appId;
        private String appState;
        private String deviceId;
        private String email;
        private String password;
        private String userName;
        private String company;
        private String companyId;
        private String companySize;
        private String phoneNumber;
        private String jobTitle;
        private String memberId;
        private String custom;
        /**
         * Kept as the Android Location and reduced to just its latitude and longitude in build.
         */
        private Location location;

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

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setCompany(String company) {
            this.company = company;
            return this;
        }

        public Builder setCompanyId(String companyId) {
            this.companyId = companyId;
            return this;
        }

        public Builder setCompanySize(String companySize) {
            this.companySize = companySize;
            return this;
        }

        public Builder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public Builder setJobTitle(String jobTitle) {
            this.jobTitle = jobTitle;
            return this;
        }

        public Builder setMemberId(String memberId) {
            this.memberId = memberId;
            return this;
        }

        public Builder setCustom(String custom) {
            this.custom = custom;
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        @Override
        protected String getAppState() {
            return appState;
        }

        /**
         * The location goes out as {"latitude": .., "longitude": ..}, and only when one is known.
         */
        @Override
        public UserAddCommand build() {
            UserAddCommand command = super.build();
            command.setApiEndpoint(this.apiEndpoint);
            // The builder's own fields are written after the base build, into the map getParams
            // returns, which per ApiRequest holds the command's form fields.
            Map<String, Object> params = command.getParams();
            // APP_ID_KEY, DEVICE_ID_KEY, EMAIL_KEY and the literal "password" are the same keys
            // UserLoginCommand uses, so both calls send these fields under the same names.
            addNotNullParam(APP_ID_KEY, this.appId, params);
            addNotNullParam(DEVICE_ID_KEY, this.deviceId, params);
            addNotNullParam(EMAIL_KEY, this.email, params);
            addNotNullParam("password", this.password, params);
            addNullableParam("userName", this.userName, params);
            addNullableParam("company", this.company, params);
            addNullableParam("companyId", this.companyId, params);
            addNullableParam("companySize", this.companySize, params);
            addNullableParam("phoneNumber", this.phoneNumber, params);
            addNullableParam("jobTitle", this.jobTitle, params);
            addNullableParam("memberId", this.memberId, params);
            addNullableParam("custom", this.custom, params);
            if (this.location != null) {
                // A LinkedHashMap keeps latitude before longitude; the values stay the doubles
                // Location returns rather than text.
                Map<String, Object> location = new LinkedHashMap<>();
                location.put("latitude", this.location.getLatitude());
                location.put("longitude", this.location.getLongitude());
                // Put straight into the map, so it replaces any earlier "location" entry.
                params.put("location", location);
            }
            return command;
        }

        @Override
        protected UserAddCommand createNewCommand() {
            return new UserAddCommand();
        }
    }
}
