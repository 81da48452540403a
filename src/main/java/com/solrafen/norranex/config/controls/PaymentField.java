package com.solrafen.norranex.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Which payment field (amount, currency, description ...) an input fills.
 */
public final class PaymentField {

    /** The value for an input that fills no payment field. */
    public static final String NONE = "_dontuse_";

    private PaymentField() {
    }

    /**
     * Returns "paymentFieldType" of the input, or NONE when it is absent or empty.
     */
    public static String parseFromJson(JsonObject json) {
        JsonElement el = json.get("paymentFieldType");
        if (el == null || el.isJsonNull() || el.getAsString().isEmpty()) {
            return NONE;
        }
        return el.getAsString();
    }
}
