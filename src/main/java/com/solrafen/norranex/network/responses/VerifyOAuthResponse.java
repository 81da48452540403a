package com.solrafen.norranex.network.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of verifyOAuth: "data" is true when the data source still needs the user to authorize it (a "True"/"False" string is read as well).
 */
public class VerifyOAuthResponse {

    @SerializedName("data")
    private Boolean data;

    public Boolean getData() {
        return data;
    }
}
