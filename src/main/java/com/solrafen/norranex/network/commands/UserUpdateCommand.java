/*
 * Builds the "updateUser" request, whose answer is read as UserLoginResponse, the same type the
 * login answer uses. The nested Builder gathers a numeric user id and the optional profile fields.
 * build() takes the command from the base builder and sets the endpoint. It then writes the id and
 * each profile field into the parameter map under its own key ("newEmail", "newName", "phone" and
 * so on).
 */
package com.solrafen.norranex.network.commands;

import com.solrafen.norranex.network.responses.UserLoginResponse;

import java.util.Map;

/**
 * Changes the profile of the signed-in user. Only the fields that are set are sent; the new
 * password goes with the old one.
 */
public class UserUpdateCommand extends BaseApiRequest<UserLoginResponse> {
    private UserUpdateCommand() {
    }

    @Override
    public String getCommand() {
        return "updateUser";
    }

    @Override
    public Class<UserLoginResponse> getResponseType() {
        return UserLoginResponse.class;
    }

    public static class Builder extends RequestBuilder<UserUpdateCommand> {
        private String apiEndpoint;
        /**
         * Defaults to -1 and is written unconditionally, so leaving it unset sends userId -1.
         */
        private int userId = -1;
        private String newEmail;
        private String newName;
        private String newPassword;
        private String oldPassword;
        private String phone;
        private String company;
        private String companySize;

        public Builder(String apiEndpoint) {
            this.apiEndpoint = apiEndpoint;
        }

        public Builder setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        public Builder setNewEmail(String newEmail) {
            this.newEmail = newEmail;
            return this;
        }

        public Builder setNewName(String newName) {
            this.newName = newName;
            return this;
        }

        public Builder setNewPassword(String newPassword) {
            this.newPassword = newPassword;
            return this;
        }

        public Builder setOldPassword(String oldPassword) {
            this.oldPassword = oldPassword;
            return this;
        }

        public Builder setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder setCompany(String company) {
            this.company = company;
            return this;
        }

        public Builder setCompanySize(String companySize) {
            this.companySize = companySize;
            return this;
        }

        @Override
        protected String getAppState() {
            // Null: this request carries no app state from the builder.
            return null;
        }

        @Override
        public UserUpdateCommand build() {
            UserUpdateCommand command = super.build();
            command.setApiEndpoint(this.apiEndpoint);
            Map<String, Object> params = command.getParams();
            // The id goes in with a plain put, unlike the profile fields below that pass through
            // addNullableParam. It is therefore in the map even when setUserId was never called.
            params.put(USER_ID_KEY, this.userId);
            addNullableParam("newEmail", this.newEmail, params);
            addNullableParam("newName", this.newName, params);
            // newPassword and oldPassword come from separate setters; the builder passes both as
            // given and leaves pairing them to the caller.
            addNullableParam("newPassword", this.newPassword, params);
            addNullableParam("oldPassword", this.oldPassword, params);
            addNullableParam("phone", this.phone, params);
            addNullableParam("company", this.company, params);
            addNullableParam("companySize", this.companySize, params);
            return command;
        }

        @Override
        protected UserUpdateCommand createNewCommand() {
            return new UserUpdateCommand();
        }
    }
}
