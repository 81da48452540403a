/*
 * Turns a tap on an address row into a result for the form that opened the list. It first runs the
 * base click handling, then copies the tapped item's Line1, Line2, City, State, Country and Zip
 * raw values into an address value keyed by the control id. It wraps that value in a form value
 * under the same id and pops the current form, passing the form value to the form manager.
 */
package com.solrafen.norranex.ui.view.advanced.list.presenter;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.values.SAddressInputValue;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.ui.view.SViewFactory;
import com.solrafen.norranex.ui.view.advanced.list.view.AdvancedControlView;

public class AddressListPresenter extends AdvancedListPresenterImpl {
    public AddressListPresenter(AdvancedControl control, DatasourceItem parentDatasourceItem,
                                DataSourceDataProvider dataProvider, DataLoader dataLoader, NewNorranexRequestor requestor,
                                DataSourceInteractor dataSourceInteractor, AdvancedControlView view, SViewFactory viewFactory) {
        super(control, parentDatasourceItem, dataProvider, dataLoader, requestor, dataSourceInteractor, view, viewFactory);
    }

    @Override
    public void onItemClick(int position) {
        // The base handler still runs, so the item's detail load starts before the form is popped.
        super.onItemClick(position);

        DatasourceItem dataSourceItem = getDataProvider().getItem(position);

        String controlId = getControl().getControlId();

        // Both the address value and the enclosing form value use the control id, so the popped
        // form can match the result to its control.
        SAddressInputValue addressValue = new SAddressInputValue(controlId);
        SAddressInputValue.Address address = new SAddressInputValue.Address();
        address.setline1(dataSourceItem.getRawValues().get("Line1"))
                .setline2(dataSourceItem.getRawValues().get("Line2"))
                .setCity(dataSourceItem.getRawValues().get("City"))
                .setState(dataSourceItem.getRawValues().get("State"))
                .setCountry(dataSourceItem.getRawValues().get("Country"))
                .setZip(dataSourceItem.getRawValues().get("Zip"));
        addressValue.setAddress(address);

        SFormValue formValue = new SFormValue(controlId);
        formValue.addControlValue(addressValue);

        GlobalApplication.getInstance().getAppFormManager().popForm(formValue, true);
    }
}
