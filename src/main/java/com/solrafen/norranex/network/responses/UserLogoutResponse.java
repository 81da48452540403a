package com.solrafen.norranex.network.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the logout command: "data" holds the server's text.
 */
public class UserLogoutResponse {

    @SerializedName("data")
    private String data;

    public String getData() {
        return data;
    }
}
