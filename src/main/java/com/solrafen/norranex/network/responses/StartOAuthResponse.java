package com.solrafen.norranex.network.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of startOAuth: the page where the user authorizes the data source, and the user.
 */
public class StartOAuthResponse {

    @SerializedName("data")
    private ResponseWrapper data;

    public ResponseWrapper getData() {
        return data;
    }

    public static class ResponseWrapper {
        @SerializedName("authenticationUrl")
        private String authenticationUrl;

        @SerializedName("user")
        private NorranexUser user;

        public String getAuthenticationUrl() {
            return authenticationUrl;
        }

        /** The user the data source authorized, logged in once the callback reports success. */
        public NorranexUser getUser() {
            return user;
        }
    }
}
