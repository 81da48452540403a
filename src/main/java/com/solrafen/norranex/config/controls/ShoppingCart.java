/*
 * List-control configuration for a cart that adds pay-button options and pins its data source id.
 */
package com.solrafen.norranex.config.controls;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.Config;

public class ShoppingCart extends AdvancedListControl {

    private boolean showPayButton = false;
    private String paymentFormCtrlId = "";


    public ShoppingCart(Control source) {
        super(source);
    }


    @Override
    public void fromJson(JsonObject json, Config config, Gson gsonConverter) {
        super.fromJson(json, config, gsonConverter);

        // Runs after the parent parse, so the fixed data source id -2 replaces whatever the JSON
        // set.
        this.setDataSourceId(-2);
    }


    public String getPaymentFormCtrlId() {
        return this.paymentFormCtrlId;
    }


    public boolean isShowPayButton() {
        return this.showPayButton;
    }


    public void setPaymentFormCtrlId(String ctrlId) {
        this.paymentFormCtrlId = ctrlId;
    }

    /**
     * Takes a boxed Boolean; passing null throws NullPointerException on unboxing.
     */
    public void setShowPayButton(Boolean val) {
        this.showPayButton = val;
    }

}
