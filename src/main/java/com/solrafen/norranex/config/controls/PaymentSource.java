package com.solrafen.norranex.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Where a payment form takes the amount from: "shoppingCart" (the cart of the user) or "form"
 * (inputs of the form).
 */
public final class PaymentSource {

    private static final String FORM = "form";

    private PaymentSource() {
    }

    /**
     * Returns "paymentSource" of the form, or FORM when it is absent. Never null.
     */
    public static String parseFromJson(JsonObject json) {
        JsonElement el = json.get("paymentSource");
        return el == null || el.isJsonNull() ? FORM : el.getAsString();
    }
}
