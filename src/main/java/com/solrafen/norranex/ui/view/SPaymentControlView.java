/*
 * Provides a payment button that disables itself when the current user's shopping cart holds
 * nothing to buy. init records the current enabled state, registers for invalidations of data
 * source -2, and starts an asynchronous query that counts that user's cart rows with a positive
 * quantity and price. Any invalidation runs the query again on the UI thread. The button is
 * enabled only when the externally requested flag is set and the cart is not empty. The two
 * conditions are held in separate fields so that either setter can change one without losing the
 * other.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.AdvancedSearchCondition;
import com.solrafen.norranex.config.WhereItem;
import com.solrafen.norranex.config.controls.PaymentControl;
import com.solrafen.norranex.config.database.DataField;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.DataSourceInvalidateListener;
import com.solrafen.norranex.config.database.DataSourceManager;
import com.solrafen.norranex.config.database.query.DataSourceSelectResult;
import com.solrafen.norranex.config.database.query.SelectDataQuery;
import com.solrafen.norranex.interfaces.AsyncHandler;
import com.solrafen.norranex.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class SPaymentControlView extends SCustomButtonView implements DataSourceInvalidateListener {
    @SuppressWarnings("unused")
    private final String TAG = SPaymentControlView.class.getSimpleName();
    /**
     * Holds the result of the last cart check. It stays false until a query succeeds, so the
     * button starts out as configured.
     */
    private boolean shoppingCartEmpty;
    /**
     * Holds the enabled state requested from outside, kept apart from the cart condition.
     */
    private boolean enabled;

    public SPaymentControlView(Context context, PaymentControl payment) {
        super(context,payment);
    }

    private SelectDataQuery composeCartHasItemsToBuyQuery(){
        SelectDataQuery selectDataQuery = new SelectDataQuery();
        DataSource cartSource = GlobalApplication.getInstance().getAppConfig().getDataSourceById(-2);
        // Without the cart source configuration, the query is returned with no source id and no
        // filters.
        if ( cartSource == null ){
            return selectDataQuery;
        }
        selectDataQuery.setDataSourceId(-2);
        List<WhereItem> whereItems = new ArrayList<>();
        // All three conditions are combined with AND. A row with quantity 2 and price 0 does not
        // count as an item to buy.
        DataField idField = cartSource.getFieldById("norranex_userid");
        whereItems.add(new WhereItem(idField, AdvancedSearchCondition.EQUALS,
                String.valueOf(GlobalApplication.getInstance().getUserInfo().getID()), "AND"));
        DataField quantityField = cartSource.getFieldById("quantity");
        whereItems.add(new WhereItem(quantityField, AdvancedSearchCondition.GREATER,
                "0.0", "AND"));
        DataField priceField = cartSource.getFieldById("price");
        whereItems.add(new WhereItem(priceField, AdvancedSearchCondition.GREATER,
                "0.0", "AND"));

        selectDataQuery.setWhereItems(whereItems);

        return selectDataQuery;
    }

    private void refreshShoppingCartEmpty(){
        PaymentControl control = (PaymentControl) getControl();

        // Only controls whose payment source type is shoppingCart look at the cart, so for all
        // others shoppingCartEmpty stays false.
        if ( control == null || !control.getPaymentSourceType().equals("shoppingCart")){
            return;
        }

        DataSourceManager.getInstance().select(composeCartHasItemsToBuyQuery(),new AsyncHandler<DataSourceSelectResult>() {
            @Override
            public void onSuccess(DataSourceSelectResult dataSourceSelectResult) {
                // A total of 0 disables the button. A total of 3 enables it, provided the
                // requested flag is true.
                shoppingCartEmpty = (dataSourceSelectResult.getTotal() == 0);
                setDisabled(shoppingCartEmpty);
            }

            @Override
            public void onError(Exception error) {
                // On error the cart state is left unchanged.
                Timber.e(error);
            }


        });
    }

    @Override
    protected void init(){
        super.init();

        // Seeds the requested flag from the view's current state before the first cart check can
        // change it.
        enabled = isEnabled();
        // Registers before the first query so that cart changes made afterwards also trigger a
        // recount.
        DataSourceManager.getInstance().registerInvalidateListener(this, -2);
        refreshShoppingCartEmpty();
    }

    @Override
    public void onDataSourceInvalidated(int dataSourceId, Reason reason, List affectedPrimaryKeys, Map changedFields) {
        // The query is always started on the UI thread, and invalidations from other threads are
        // posted to the view's queue. The arguments are ignored, so any change to the source
        // causes a full recount.
        if (ViewUtils.isInUIThread()) {
            refreshShoppingCartEmpty();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    refreshShoppingCartEmpty();
                }
            });
        }
    }

    /**
     * Changes only the cart condition and keeps the requested flag.
     */
    public void setDisabled(boolean isDisabled){
        shoppingCartEmpty = isDisabled;
        super.setEnabled(!shoppingCartEmpty && enabled);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // For example, setEnabled(true) on an empty cart leaves the button disabled until a later
        // query finds items.
        super.setEnabled(!shoppingCartEmpty && enabled);
    }
}
