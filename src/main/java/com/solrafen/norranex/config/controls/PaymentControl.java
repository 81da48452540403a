/*
 * Reads payment options from JSON and, when flagged as the default form, changes how the inherited
 * form behaves. In that case it closes after submit, shows its clear and submit buttons and its
 * messages, and uses payment-specific localized texts. Control ids for item, amount and
 * description are kept only for payment sources other than the shopping cart. clearUserCards
 * issues a synchronous remove query on the stored-card data source unless this is the default
 * form.
 */
package com.solrafen.norranex.config.controls;

import com.google.gson.JsonObject;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.DataSourceManager;
import com.solrafen.norranex.config.database.query.RemoveDataQuery;
import com.solrafen.norranex.utils.Utils;

public class PaymentControl extends UniversalFormControl {
    /**
     * JSON key names read by parseFromJson.
     */
    private final String SUBMIT_PARENT_FORM = "submitParentForm";
    private final String ITEM_ID_CONTROL = "itemIdCtrlId";
    private final String TOTAL_AMOUNT_CONTROL = "totalAmountCtrlId";
    private final String ITEM_DESC_CONTROL = "descriptionControlId";
    /**
     * Static values passed as the third argument to getLocalString for the default-form button
     * label and success message; all instances share them.
     */
    public static int paymentButtonLabel;
    public static int paymentSuccessful;
    private boolean submitParentForm = false;
    private String itemIdControl = "";
    private String totalAmountControl = "";
    private String descriptionControl = "";
    private String paymentSourceType;
    /**
     * False unless setDefaultForm is called; JSON parsing never sets it.
     */
    private boolean defaultForm = false;

    public PaymentControl(JsonObject json) {
        super();
        this.parseFromJson(json);
    }

    public PaymentControl(NorranexButton button, JsonObject json) {
        super(button);
        this.parseFromJson(json);
    }

    /**
     * Skips parsing, so paymentSourceType stays null and the control-id fields keep their empty
     * defaults.
     */
    public PaymentControl() {}

    private void parseFromJson(JsonObject json) {
        if (json.has(SUBMIT_PARENT_FORM)) {
            // submitParentForm becomes true only when the value is 1; a missing key keeps it
            // false.
            this.submitParentForm = 1 == json.get(SUBMIT_PARENT_FORM).getAsInt();
        }
        this.paymentSourceType = PaymentSource.parseFromJson(json);
        // For "shoppingCart" the item, amount and description ids stay empty strings; for any
        // other source each one is read only if its key is present.
        if (!this.paymentSourceType.equals("shoppingCart")) {
            if (json.has(ITEM_ID_CONTROL)) {
                this.itemIdControl = json.get(ITEM_ID_CONTROL).getAsString();
            }
            if (json.has(TOTAL_AMOUNT_CONTROL)) {
                this.totalAmountControl = json.get(TOTAL_AMOUNT_CONTROL).getAsString();
            }
            if (json.has(ITEM_DESC_CONTROL)) {
                this.descriptionControl = json.get(ITEM_DESC_CONTROL).getAsString();
            }
        }
    }

    public void clearUserCards() {
        if (isDefaultForm()) {
            return;
        }
        // Nothing is removed for the default form or when the config has no such data source; the
        // query carries only the data source id and runs synchronously.
        Config config = GlobalApplication.getInstance().getAppConfig();
        // data source holding the stored card info
        DataSource ds = config.getDataSourceById(-6);
        if (ds != null) {
            RemoveDataQuery remover = new RemoveDataQuery();
            remover.setDataSourceId(ds.getId());
            DataSourceManager.getInstance().removeSync(remover);
        }
    }

    @Override
    public UniversalForm.ActionAfterSubmit getActionAfterSubmit() {
        if(isDefaultForm()){
            return UniversalForm.ActionAfterSubmit.CLOSE;
        }
        return super.getActionAfterSubmit();
    }

    public String getDescriptionField() {
        return descriptionControl;
    }

    public String getItemIdField() {
        return itemIdControl;
    }

    public String getPaymentSourceType() {
        return paymentSourceType;
    }

    @Override
    public String getSubmitButtonLabel() {
        if (this.isDefaultForm()) {
            return Utils.getLocalString(GlobalApplication.getInstance().getAppContext(), "paymentButtonLabel", paymentButtonLabel);
        }
        return super.getSubmitButtonLabel();
    }

    @Override
    public String getSubmitStartedMessage() {
        return isDefaultForm() ? Utils.getLocalString("paymentProcessingMessage", "Payment processing...") :
                super.getSubmitStartedMessage();
    }

    @Override
    public String getSuccessfulSubmitMessage() {
        if (this.isDefaultForm()) {
            return Utils.getLocalString(GlobalApplication.getInstance().getAppContext(), "paymentSuccessful", paymentSuccessful);
        }
        return super.getSuccessfulSubmitMessage();
    }

    public String getTotalAmountField() {
        return totalAmountControl;
    }

    public boolean isDefaultForm() {
        return defaultForm;
    }

    @Override
    public boolean isShowClearButton() {
        // The default form always shows the clear button, the messages and the submit button,
        // whatever the superclass settings say.
        return isDefaultForm() || super.isShowClearButton();
    }
    @Override
    public boolean isShowMessages() {
        return isDefaultForm() || super.isShowMessages();
    }

    @Override
    public boolean isShowSubmitButton() {
        return isDefaultForm() || super.isShowSubmitButton();
    }

    public boolean isSubmitParentForm() {
        return submitParentForm;
    }

    public void setDefaultForm(boolean defaultForm) {
        this.defaultForm = defaultForm;
    }
}
