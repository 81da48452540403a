/*
 * Adds the product behind a button's data item to the shopping cart data source, at most once per
 * user and product. On execute, a user who is not logged in gets a login prompt; otherwise an
 * asynchronous select on the cart looks for a row with the same user id, product data source id
 * and product primary key. Only when that select finds nothing is a new row added, with quantity 1
 * and the extra fields that the button's mapping copies from the item. The three identifying
 * strings are captured in the constructor and shared by the lookup query and the inserted row, so
 * both always describe the same product.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.AdvancedSearchCondition;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.config.WhereItem;
import com.solrafen.norranex.config.controls.AddToCartButton;
import com.solrafen.norranex.config.database.DataField;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.DataSourceManager;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.DsValueMapper;
import com.solrafen.norranex.config.database.entity.value.DsValue;
import com.solrafen.norranex.config.database.query.DataSourceSelectResult;
import com.solrafen.norranex.config.database.query.SelectDataQuery;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.AsyncHandler;
import com.solrafen.norranex.ui.fragments.LoginFragment;
import com.solrafen.norranex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class SAddToCartClickListener implements Executor {

    /**
     * Filled in the constructor; productDSId and productPK stay null without a data item, and
     * execute then returns before anything reads them.
     */
    private String userId;
    private String productDSId;
    private String productPK;
    private AddToCartButton control;
    private DatasourceItem datasourceItem;
    private Context context;

    public SAddToCartClickListener(Context context, final AddToCartButton control, DatasourceItem datasourceItem) {
        this.context = context;
        this.control = control;
        this.datasourceItem = datasourceItem;
        // The user id is read once, when the listener is built, and kept as a string because both
        // the where items and the inserted value map take strings.
        this.userId = String.valueOf(GlobalApplication.getInstance().getUserInfo().getID());
        if (datasourceItem != null) {
            this.productDSId = String.valueOf(datasourceItem.getDataSourceId());
            this.productPK = datasourceItem.getPrimaryKey();
        }
    }


    /**
     * The add is a synchronous call. A result that is not a success shows nothing, and an
     * exception is only logged, so the user gets no toast either way.
     */
    private void addToShoppingCart() {
        try {
            // -2 is the id of the shopping cart data source
            if (DataSourceManager.getInstance().add(-2, composeShoppingCartValues()).isSuccess()) {
                Toast.makeText(context, Utils.getLocalString("addToCartMessage", "This item will be added to your shopping cart."), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Timber.e(e, "on addToShoppingCart");
        }
    }
    /**
     * Matches a cart row on three EQUALS conditions joined with AND: user id, product data source
     * id and product primary key. If the cart data source is not in the app config, the query is
     * returned with no where items set.
     */
    private SelectDataQuery composeItemInCartQuery() {
        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(-2);
        DataSource dataSource = GlobalApplication.getInstance().getAppConfig().getDataSourceById(query.getDataSourceId());
        if (dataSource != null) {
            List<WhereItem> whereItems = new ArrayList<>();
            DataField userField = dataSource.getFieldById("norranex_userid");
            whereItems.add(new WhereItem(userField, AdvancedSearchCondition.EQUALS, userId, "AND"));
            DataField refDataSourceField = dataSource.getFieldById("referenceDataSource");
            whereItems.add(new WhereItem(refDataSourceField, AdvancedSearchCondition.EQUALS, productDSId, "AND"));
            DataField primaryKeyField = dataSource.getFieldById("referenceRowPrimaryKey");
            whereItems.add(new WhereItem(primaryKeyField, AdvancedSearchCondition.EQUALS, productPK, "AND"));
            query.setWhereItems(whereItems);
        }
        return query;
    }


    /**
     * Builds the raw map for the new cart row, keyed by cart field id. The four fixed fields go in
     * first, then one entry per mapping item. A mapping item that targets one of the fixed keys
     * overwrites it, and a later mapping item overwrites an earlier one with the same cart field
     * id.
     */
    private Map composeShoppingCartValues() {
        Map res = new HashMap();
        res.put("norranex_userid", userId);
        res.put("referenceDataSource", productDSId);
        res.put("referenceRowPrimaryKey", productPK);
        res.put("quantity", "1");
        Map<String, DsValue> values = datasourceItem.getValues();

        for (AddToCartButton.ShoppingCartMappingItem mappingItem : (List<AddToCartButton.ShoppingCartMappingItem>) control.getShoppingCartMapping()) {
            String productsFieldId = mappingItem.productsFieldId;
            // A product field that is absent from the item's values still writes its cart field,
            // with an empty string rather than leaving it out.
            String mappedValue = values.containsKey(productsFieldId) ? DsValueMapper.toString(values.get(productsFieldId)) : "";
            res.put(mappingItem.shoppingCartFieldId, mappedValue);
        }
        return res;
    }

    /**
     * The select is asynchronous, and the add happens inside its success callback. If the product
     * is already in the cart, nothing is added and no message appears. A failed select is only
     * logged.
     */
    private void checkItemsInCart() {
        SelectDataQuery query = composeItemInCartQuery();

        AsyncHandler<DataSourceSelectResult> handler = new AsyncHandler<DataSourceSelectResult>() {
            @Override
            public void onSuccess(DataSourceSelectResult dataSourceSelectResult) {
                // A total of 0 means no row matched all three conditions, so this is the only path
                // that inserts.
                if (dataSourceSelectResult.getTotal() == 0) {
                    addToShoppingCart();
                }
            }

            @Override
            public void onError(Exception e) {
                Timber.e(e);
            }
        };
        DataSourceManager.getInstance().select(query, handler);
    }

    /**
     * Compares by reference with the EMPTY_USER sentinel, so an equal but distinct empty object
     * would count as logged in.
     */
    private boolean userIsAuthorized() {
        return GlobalApplication.getInstance().getUserInfo() != UserLoginInfo.EMPTY_USER;
    }

    /**
     * The context must be an Activity or this cast throws. A configured default login form id is
     * pushed as a form; otherwise the built-in LoginFragment is shown as a dialog. The transaction
     * is only used in the second branch.
     */
    private void showLoginForm() {
        FragmentTransaction ft = ((Activity) context).getFragmentManager()
                .beginTransaction();
        Config config = GlobalApplication.getInstance().getAppConfig();
        if (StringUtils.isNotBlank(config.getDefaultLoginFormId())) {
            SValue loginForm = new SFormValue(config.getDefaultLoginFormId());
            GlobalApplication.getInstance().getAppFormManager().pushForm(loginForm.getControlId(), loginForm);
        } else {
            LoginFragment fragment = new LoginFragment();
            fragment.show(ft, "user_info_fragment");
        }
    }

    /**
     * The dialog cannot be dismissed without choosing a button, and Cancel does nothing. Logging
     * in does not resume the add, so the user has to tap the button again.
     */
    private void showNeedToLoginDialog() {
        AlertDialog.Builder builder  = new AlertDialog.Builder(context);
        builder.setTitle(Utils.getLocalString("warning", "Warning"));
        builder.setMessage(Utils.getLocalString("loginAlertText", "Log in to your account to complete this action"));
        builder.setPositiveButton(Utils.getLocalString("loginButton", "Login"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLoginForm();
            }
        }).setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setCancelable(false).show();

    }

    @Override
    public void execute() {
        // Without a data item there is nothing to add, and composeShoppingCartValues would fail
        // reading its values.
        if (datasourceItem == null) return;

        if (!userIsAuthorized()) {
            showNeedToLoginDialog();
        } else {
            checkItemsInCart();
        }
    }

}
