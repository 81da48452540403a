/*
 * Presents a data source list of saved cards, so choosing a row passes that card's details on as a
 * form value, and deleting a row checks the card id first. A click reads the card fields from the
 * item's raw values by fixed keys and packs them into a card input value under this control's id.
 * It wraps that in a form value and pops the current form with it. Deletion reads the item's card
 * id, passes a non-empty one to a helper, and then lets the base class delete the row.
 */
package com.solrafen.norranex.ui.view.advanced.list.presenter;

import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.values.SCardInputValue;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.ui.view.SViewFactory;
import com.solrafen.norranex.ui.view.advanced.list.view.AdvancedControlView;

public class CardListPresenter extends AdvancedListPresenterImpl {
    public CardListPresenter(AdvancedControl control,
                              DatasourceItem itemReference,
                              DataSourceDataProvider dataProvider,
                              DataLoader dataLoader,
                              NewNorranexRequestor requestor,
                              DataSourceInteractor dataSourceInteractor,
                              AdvancedControlView view,
                              SViewFactory viewFactory) {
        super(control, itemReference, dataProvider, dataLoader, requestor, dataSourceInteractor, view, viewFactory);
    }


    private void deleteCardFromStripe(String id) {
        NorranexApplication.getInstance().getAppModule().getAppId();
        GlobalApplication.getInstance().getUserInfo().getID();
        GlobalApplication.getInstance().getAppConfig().getPaymentSettings();
        throw null;
    }

    /**
     * The card id is read while the row is still in the provider, before the base deletion removes
     * it.
     */
    @Override
    public void deleteItem(int index) {
        DatasourceItem item = getDataProvider().getItem(index);
        String stripeId = item.getRawValues().get("StripeId");
        if (!stripeId.isEmpty()) {
            deleteCardFromStripe(stripeId);
        }
        super.deleteItem(index);
    }

    @Override
    public void onItemClick(int position) {
        // Base click handling runs first; the row at the same position is then read from the
        // provider.
        super.onItemClick(position);
        DatasourceItem item = getDataProvider().getItem(position);

        String controlId = getControl().getControlId();
        SCardInputValue cardValue = new SCardInputValue(controlId);
        SCardInputValue.CreditCard creditCard = new SCardInputValue.CreditCard();
        // Each setter returns the card itself, which lets one chain copy thirteen raw values into
        // it.
        creditCard.setNumber(item.getRawValues().get("Number"))
                .setExpMonth(item.getRawValues().get("ExpMonth"))
                .setExpYear(item.getRawValues().get("ExpYear"))
                .setCvc(item.getRawValues().get("CvcCode"))
                .setBrand(item.getRawValues().get("Brand"))
                .setCardId(item.getRawValues().get("StripeId"))
                .setAddressLine1(item.getRawValues().get("AddressLine1"))
                .setAddressLine2(item.getRawValues().get("AddressLine2"))
                .setAddressCity(item.getRawValues().get("AddressCity"))
                .setAddressState(item.getRawValues().get("AddressState"))
                .setAddressCountry(item.getRawValues().get("AddressCountry"))
                .setAddressZip(item.getRawValues().get("AddressZip"))
                .setCardholderName(item.getRawValues().get("CardholderName"));
        cardValue.setCreditCard(creditCard);
        // The card value is wrapped in a form value under the same control id before being handed
        // to the form manager.
        SFormValue values = new SFormValue(controlId);
        values.addControlValue(cardValue);
        GlobalApplication.getInstance().getAppFormManager().popForm(values, true);
    }

}
