/*
 * Extends the advanced list presenter for a shopping cart by keeping the toolbar's subtotal in
 * step with the list. After items load and after an item is deleted, it sums price times quantity
 * over every item the data provider holds and shows the total. makePayment opens the payment form
 * configured on the cart control, pushing a fresh form value keyed by that form's control id.
 */
package com.solrafen.norranex.ui.view.advanced.list.presenter;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.controls.ShoppingCart;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.entity.value.DsNumericValue;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.ui.view.SViewFactory;
import com.solrafen.norranex.ui.view.advanced.list.view.AdvancedControlView;
import com.solrafen.norranex.ui.view.advanced.list.view.ShoppingCartToolBarView;

import java.math.BigDecimal;
import java.util.List;

import timber.log.Timber;

public class ShoppingCartPresenter extends AdvancedListPresenterImpl {
    public ShoppingCartPresenter(AdvancedControl control, DatasourceItem datasourceItem, DataSourceDataProvider dataProvider, DataLoader dataLoader, NewNorranexRequestor requestor, DataSourceInteractor dataSourceInteractor, AdvancedControlView view, SViewFactory viewFactory) {
        super(control, datasourceItem, dataProvider, dataLoader, requestor, dataSourceInteractor, view, viewFactory);
    }

    /**
     * Reads the numeric values keyed price and quantity from each item; e.g. rows at 2.50 x 3 and
     * 4.00 x 1 give 11.50. Any exception, such as a missing key or a non-numeric value, is logged
     * and the whole subtotal becomes zero rather than a partial sum.
     */
    private BigDecimal calculateSubtotal() {
        BigDecimal subtotal = BigDecimal.ZERO;

        try {
            DataSourceDataProvider dataProvider = getDataProvider();
            List<DatasourceItem> items = dataProvider.getItems();
            for (DatasourceItem item : items) {
                BigDecimal price = ((DsNumericValue) item.getValues().get("price")).getValue();
                BigDecimal quantity = ((DsNumericValue) item.getValues().get("quantity")).getValue();
                subtotal = subtotal.add(price.multiply(quantity));
            }
        } catch (Exception e) {
            Timber.d(e, "on calculateSubtotal: ");
            subtotal = BigDecimal.ZERO;
        }
        return subtotal;
    }

    private void updateSubtotal() {
        // Requires the view's toolbar to be a ShoppingCartToolBarView; the cast throws otherwise.
        ShoppingCartToolBarView toolbarView = (ShoppingCartToolBarView) getView().getToolbar();
        toolbarView.setSubtotalPrice(calculateSubtotal());
    }

    public void deleteItems() {
    }

    @Override
    public void deleteItem(int position) {
        // The superclass removes the item first, so the recalculated subtotal excludes it.
        super.deleteItem(position);
        updateSubtotal();
    }

    public void makePayment() {
        // The control must be a ShoppingCart; its payment form id names both the form to push and
        // the new value.
        String paymentFormCtrlId = ((ShoppingCart) getControl()).getPaymentFormCtrlId();
        SFormValue formValue = new SFormValue(paymentFormCtrlId);
        GlobalApplication.getInstance().getAppFormManager().pushForm(paymentFormCtrlId, formValue);
    }

    @Override
    public void onItemsLoaded(List<DatasourceItem> items) {
        // Runs after the superclass handling, so the subtotal is computed from whatever the
        // provider holds afterwards.
        super.onItemsLoaded(items);
        updateSubtotal();
    }
}
