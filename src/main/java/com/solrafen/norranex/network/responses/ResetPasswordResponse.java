package com.solrafen.norranex.network.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of forgotPassword: "data" is "Success" when the reset mail was sent.
 */
public class ResetPasswordResponse {

    @SerializedName("data")
    private String data;

    public String getData() {
        return data;
    }
}
