/*
 * Runs the payment step of a form submission and, if it reports success, removes cart and
 * saved-card rows from local data sources. run takes the result from sendToPayment and records its
 * success flag on the task. Only on success does it clean up: it removes the current user's cart
 * rows when the payment control's source type is "shoppingCart", and it removes the user-cards
 * data unless the control is the default form. sendToPayment reads the payment settings and
 * returns a result marked unsuccessful, with a message that payments are not configured. The task
 * reports that it may run offline.
 */
package com.solrafen.norranex.submit.tasks;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.AdvancedSearchCondition;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.WhereItem;
import com.solrafen.norranex.config.controls.PaymentControl;
import com.solrafen.norranex.config.database.DataField;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.DataSourceManager;
import com.solrafen.norranex.config.database.query.RemoveDataQuery;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.submit.actionResult.ActionResult;
import com.solrafen.norranex.submit.actionResult.PaymentActionResult;

import java.util.ArrayList;
import java.util.List;

public class SendToPaymentTask extends FormSubmitTask {

    private Config config;

    public SendToPaymentTask(Config config, FormAction formSubmit, SFormValue formValue) {
        super(formSubmit, formValue);
        this.config = config;
    }

    @Override
    public boolean canRunOffline() {
        return true;
    }

    @Override
    public void run() {
        final ActionResult actionResult = sendToPayment();

        // Success is recorded before cleanup. setActionResult comes last, so the result is
        // attached only after any rows have been removed.
        setSuccessfullyFinished(actionResult.isSuccess());
        if (actionResult.isSuccess()) {
            final PaymentControl control = (PaymentControl) config.getControlById(getFormValue().getControlId());
            // Cart clearing needs both a control that was found and the "shoppingCart" source
            // type. clearUserCards is called whatever the source type is.
            if (control != null && control.getPaymentSourceType().equals("shoppingCart")) {
                clearShoppingCart();
            }
            clearUserCards(control);
        }
        setActionResult(actionResult);
    }

    private PaymentActionResult sendToPayment() {
        PaymentActionResult paymentActionResult = new PaymentActionResult();
        config.getPaymentSettings();
        paymentActionResult.setSuccess(false);
        paymentActionResult.setResult("Payments are not configured for the application");
        return paymentActionResult;
    }

    /**
     * Deletes only cart rows whose norranex_userid equals the current user's ID; other users' rows
     * stay.
     */
    private void clearShoppingCart() {
        // -2 is the shopping cart data source
        final DataSource shoppingCartDataSource = this.config.getDataSourceById(-2);
        if (shoppingCartDataSource != null) {
            final RemoveDataQuery query = new RemoveDataQuery();
            query.setDataSourceId(shoppingCartDataSource.getId());

            final List<WhereItem> whereItems = new ArrayList<>();
            final DataField userIdField = shoppingCartDataSource.getFieldById("norranex_userid");
            // The single filter matches the user-id field against the current user's ID converted
            // to a string, so a cart row whose user id is stored in another form would not match.
            whereItems.add(new WhereItem(userIdField, AdvancedSearchCondition.EQUALS, String.valueOf(GlobalApplication.getInstance().getUserInfo().getID()), "AND"));

            query.setWhereItems(whereItems);
            DataSourceManager.getInstance().removeSync(query);
        }
    }

    /**
     * Static, so other code can clear saved cards when it has a control. A control flagged as the
     * default form returns early and leaves the cards in place.
     */
    public static void clearUserCards(PaymentControl control) {
        if (control.isDefaultForm()) {
            return;
        }

        // -6 is the user cards data source
        final DataSource userCardsDataSource = GlobalApplication.getInstance().getAppConfig().getDataSourceById(-6);
        if (userCardsDataSource != null) {
            final RemoveDataQuery query = new RemoveDataQuery();
            // Unlike clearShoppingCart, no where items are set on this query, so the removal is
            // not narrowed to the current user.
            query.setDataSourceId(userCardsDataSource.getId());
            DataSourceManager.getInstance().removeSync(query);
        }
    }
}
