package com.solrafen.norranex.network.responses;

import com.google.gson.annotations.SerializedName;
import com.solrafen.norranex.ui.view.SharedReport;

import java.util.List;

/**
 * Answer of submitForm: "message" is "Success" when the form was accepted, and "data" lists the
 * reports made from it.
 */
public class SubmitFormResponse {

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private List<SharedReport> data;

    public String getMessage() {
        return message;
    }

    public List<SharedReport> getData() {
        return data;
    }
}
