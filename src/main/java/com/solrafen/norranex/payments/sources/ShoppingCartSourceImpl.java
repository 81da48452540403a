/*
 * Builds payment details from the current user's shopping cart. getPaymentDetails queries the cart
 * data source for rows owned by userId, drops null or deleted rows, and hands the remaining items
 * and the address to makePaymentDetails. The data source id and user id fixed at construction are
 * the only inputs to the query.
 */
package com.solrafen.norranex.payments.sources;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.solrafen.norranex.config.AdvancedSearchCondition;
import com.solrafen.norranex.config.PaymentSettings;
import com.solrafen.norranex.config.WhereItem;
import com.solrafen.norranex.config.database.DataField;
import com.solrafen.norranex.config.database.DataSourceManager;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.query.DataSourceSelectResult;
import com.solrafen.norranex.config.database.query.SelectDataQuery;
import com.solrafen.norranex.config.values.SAddressInputValue;
import com.solrafen.norranex.payments.PaymentDetails;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ShoppingCartSourceImpl extends PaymentSourceImpl {

    private final String TAG = ShoppingCartSourceImpl.class.getSimpleName();

    private int dataSourceId;

    private int userId;


    public ShoppingCartSourceImpl(PaymentSettings paymentSettings, int dataSoureId, int userId) {
        super(paymentSettings);
        this.dataSourceId = dataSoureId;
        this.userId = userId;
    }

    /**
     * Selects every row whose norranex_userid equals userId. The page size is Integer.MAX_VALUE so
     * that all matching rows come back in a single page.
     */
    private SelectDataQuery getQuery() {
        SelectDataQuery selectDataQuery = new SelectDataQuery();
        selectDataQuery.setDataSourceId(dataSourceId);

        List<WhereItem> newWhereItems = new ArrayList<>();
        DataField dataField = new DataField();
        dataField.setId("norranex_userid");
        // userId is compared as its decimal string; for example, 42 becomes "42".
        WhereItem item = new WhereItem(dataField, AdvancedSearchCondition.EQUALS, String.valueOf(userId), "AND");
        newWhereItems.add(item);
        selectDataQuery.setWhereItems(newWhereItems);

        selectDataQuery.setPageSize(Integer.MAX_VALUE);
        return selectDataQuery;
    }

    @Override
    public PaymentDetails getPaymentDetails(final SAddressInputValue.Address address) {
        // The items are null when the query fails or finds no rows, and that null is passed on
        // unchanged.
        Iterable shoppingCartItems = selectProductsInShoppingCart();
        return makePaymentDetails(shoppingCartItems, address);
    }

    private PaymentDetails makePaymentDetails(Iterable items, SAddressInputValue.Address address) {
        throw null;
    }

    /**
     * Returns null when selectSync throws (the exception is only logged at debug level), when the
     * result reports failure, or when it holds a null or empty list. Otherwise it returns a
     * filtered view of the rows.
     */
    private Iterable selectProductsInShoppingCart() {
        SelectDataQuery query = getQuery();
        // Stays null if selectSync throws; the check below then turns that into a null result.
        DataSourceSelectResult itemsSelectResult = null;
        try {
            itemsSelectResult = DataSourceManager.getInstance().selectSync(query);
        } catch (Exception e) {
            Timber.d(e.getMessage());
        }

        if (itemsSelectResult == null || !itemsSelectResult.isSuccess() || itemsSelectResult.getItems() == null || itemsSelectResult.getItems().isEmpty()) {
            return null;
        }
        Iterable items = itemsSelectResult.getItems();
        if (items != null) {
            // FluentIterable.filter is lazy, so the predicate runs each time the result is
            // iterated, not here. For example, rows A, B (deleted) and C yield A and C. If every
            // row is deleted, the result is an empty iterable rather than null.
            items = FluentIterable.from(items).filter(new Predicate<DatasourceItem>() {
                @Override
                public boolean apply(DatasourceItem input) {
                    return input != null && !input.isNorranexIsDeleted();
                }
            });
        }
        return items;
    }
}
