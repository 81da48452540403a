package com.solrafen.norranex.network.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of a command that only reports its outcome: "data" holds the server's text.
 */
public class SuccessResponse {

    @SerializedName("data")
    private String data;

    public String getData() {
        return data;
    }
}
