/*
 * Holds a saved-card picker: parseFromJson lets the list input read its own keys and then reads
 * the header, placeholder and the ids of the inputs that hold each part of the card. Every key
 * falls back to the value the field already has, so a missing or JSON-null key leaves it empty.
 */
package com.solrafen.norranex.config.controls;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.Config;

/**
 * Input of a payment card, chosen from the cards the user saved. The ...CtrlId fields name the
 * inputs of the entry form that hold each part of the card.
 */
public class CardInput extends AbstractListInput {
    /**
     * Every string starts empty rather than null.
     */
    private String header = "";
    private String placeholder = "";
    private String cardNumberCtrlId = "";
    private String expMonthCtrlId = "";
    private String expYearCtrlId = "";
    private String cvcCtrlId = "";
    private String cardholderNameCtrlId = "";
    private String billingAddressCtrlId = "";
    private String rememberCardCtrlId = "";

    public CardInput(Control control) {
        super(control);
    }

    /**
     * Reads what a list input reads, then "header", "placeholder" and the control ids of the card
     * parts.
     */
    @Override
    public void parseFromJson(JsonObject json, Config config, Gson gson) {
        // The list input keys are read first, so the card keys are always applied after them.
        super.parseFromJson(json, config, gson);
        // With {"cvcCtrlId":"c7"} only cvcCtrlId changes to "c7"; the header and the other ids
        // stay "".
        header = getString(json, "header", header);
        placeholder = getString(json, "placeholder", placeholder);
        cardNumberCtrlId = getString(json, "cardNumberCtrlId", cardNumberCtrlId);
        expMonthCtrlId = getString(json, "expMonthCtrlId", expMonthCtrlId);
        expYearCtrlId = getString(json, "expYearCtrlId", expYearCtrlId);
        cvcCtrlId = getString(json, "cvcCtrlId", cvcCtrlId);
        cardholderNameCtrlId = getString(json, "cardholderNameCtrlId", cardholderNameCtrlId);
        billingAddressCtrlId = getString(json, "billingAddressCtrlId", billingAddressCtrlId);
        rememberCardCtrlId = getString(json, "rememberCardCtrlId", rememberCardCtrlId);
    }

    private static String getString(JsonObject json, String key, String current) {
        // A key that is present but JSON null counts as missing and returns current.
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : current;
    }

    public String getHeader() {
        return header;
    }

    /**
     * The header is the only value here with a setter; the others change only through
     * parseFromJson.
     */
    public void setHeader(String header) {
        this.header = header;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getCardNumberCtrlId() {
        return cardNumberCtrlId;
    }

    public String getExpMonthCtrlId() {
        return expMonthCtrlId;
    }

    public String getExpYearCtrlId() {
        return expYearCtrlId;
    }

    public String getCvcCtrlId() {
        return cvcCtrlId;
    }

    public String getCardholderNameCtrlId() {
        return cardholderNameCtrlId;
    }

    public String getBillingAddressCtrlId() {
        return billingAddressCtrlId;
    }

    public String getRememberCardCtrlId() {
        return rememberCardCtrlId;
    }
}
