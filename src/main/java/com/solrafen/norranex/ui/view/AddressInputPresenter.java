/*
 * Presents an address input: it keeps the current address value, shows it in the view as one
 * composed string, and on click opens a list form for a result, tagged with this control's id.
 */
package com.solrafen.norranex.ui.view;

import android.os.Bundle;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.AbstractListInput;
import com.solrafen.norranex.config.values.SAddressInputValue;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.mapper.AddressInputValueMapper;
import com.solrafen.norranex.navigation.NavigationAction;

public class AddressInputPresenter extends BaseListPresenter {


    private SAddressInputValue value;
    private SAddressInputView view;

    public AddressInputPresenter(AbstractListInput addressInputControl) {
        super(addressInputControl);
    }

    private void showList() {
        SFormValue formValue = new SFormValue(listControlId);
        Bundle extras = new Bundle();
        // The table_id extra carries this control's id, so the result of the pushed form can be
        // matched back to this input.
        extras.putString("table_id", controlId);
        GlobalApplication.getInstance().getAppFormManager().
                pushFormForResult(listControlId, formValue, NavigationAction.SELECT_ADDRESS_FROM_LIST, extras);
    }

    public SAddressInputValue getValue() {
        return value;
    }

    public void listInputClick() {
        showList();
    }

    /**
     * Stores a copy cloned under this control's id; setView must have been called first, because
     * the view is written at once.
     */
    public void setValue(SAddressInputValue value) {
        this.value = value.clone(controlId);
        view.setText(AddressInputValueMapper.composeAddressString(value));
    }

    public void setView(SAddressInputView view) {
        this.view = view;
    }
}
