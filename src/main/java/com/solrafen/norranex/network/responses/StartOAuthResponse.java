package com.solrafen.norranex.network.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of startOAuth: the page where the user authorizes the data source.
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

        public String getAuthenticationUrl() {
            return authenticationUrl;
        }
    }
}
