/*
 * Drives a card input view through three modes: no value, value selected and loading. setValue and
 * setView choose the mode, setViewMode stores it in the view, and updateViewMode redraws the
 * progress bar, masked card number, brand and button label to match. A click opens either a form
 * to add a card or a list form to pick one, depending on the mode, and passes this control's id
 * along so the result can be matched back here.
 */
package com.solrafen.norranex.ui.view;

import android.os.Bundle;

import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.AbstractListInput;
import com.solrafen.norranex.config.controls.CardInput;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.dynamic.AdvancedCardList;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.values.SCardInputValue;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.navigation.NavigationAction;
import com.solrafen.norranex.network.NewNorranexRequestor;

public class CardInputPresenter extends BaseListPresenter {

    SCardInputValue value;
    SCardInputView view;
    NewNorranexRequestor requestor;
    CardInput control;

    /**
     * The control must be a CardInput because it is cast at once; any other type throws
     * ClassCastException.
     */
    public CardInputPresenter(AbstractListInput control, NewNorranexRequestor requestor) {
        super(control);
        this.control = (CardInput) control;
        this.requestor = requestor;
    }

    private void addItem() {
        Control listControl = GlobalApplication.getInstance().getAppConfig().getControlById(listControlId);
        // A card can be added only when the list control's first child is an AdvancedCardList,
        // which names the form used for adding; otherwise the click does nothing.
        if (listControl != null && listControl.getControls() != null &&
                listControl.getControls().get(0) instanceof AdvancedCardList) {
            String addFormControlId = ((AdvancedCardList) listControl.getControls().get(0)).getAddFormControlId();
            SFormValue formValue = new SFormValue(addFormControlId);
            DatasourceItem dsItem = new DatasourceItem();
            dsItem.setDataSourceId(-6);

            formValue.setDatasourceItem(dsItem);
            Bundle extras = new Bundle();
            extras.putString("table_id", controlId);
            GlobalApplication.getInstance().getAppFormManager().
                    pushFormForResult(addFormControlId, formValue, NavigationAction.ADD_CREDIT_CARD_FORM, extras);
        }
    }

    /**
     * view.init returns the view, so the header and the nav-bar background color are set in one
     * chain.
     */
    private void initView() {
        view.init(control)
            .setHeader(control.getHeader())
            .setBackgroundColor(NorranexApplication.getAppTheme().getNavBarColor());
    }

    private void loadUserCards() {
        setViewMode(SCardInputView.CardViewMode.VALUE_LOADING);
        NorranexApplication.getInstance().getAppModule().getAppId();
        GlobalApplication.getInstance().getUserInfo().getID();
        GlobalApplication.getInstance().getAppConfig().getPaymentSettings();
        throw new NullPointerException();
    }

    /**
     * Keeps only the last four digits, e.g. "1234567812345678" becomes "**** **** **** 5678"; the
     * stored number needs at least four characters, or substring throws.
     */
    private String prepareCardNumber() {
        String fullNumber = getValue().getCreditCard().getNumber();
        return "**** **** **** " + fullNumber.substring(fullNumber.length() - 4);
    }

    /**
     * The mode is stored in the view before redrawing, because updateViewMode reads it back from
     * the view.
     */
    private void setViewMode(SCardInputView.CardViewMode mode) {
        view.setMode(mode);
        updateViewMode();
    }

    private void showList() {
        SFormValue formValue = new SFormValue(listControlId);
        Bundle extras = new Bundle();
        extras.putString("table_id", controlId);
        GlobalApplication.getInstance().getAppFormManager().
                pushFormForResult(listControlId, formValue, NavigationAction.SELECT_CREDIT_CARD_FROM_LIST, extras);
    }

    private void updateViewMode() {
        // NO_VALUE shows the control's placeholder instead of a number; VALUE_SELECTED reads the
        // stored clone, so a value must have been set.
        switch (view.getMode()) {
            case NO_VALUE:
                view.changeProgressbarVisibility(false)
                        .setCardNumber(control.getPlaceholder())
                        .setSelectButtonName("Add card");
                break;
            case VALUE_SELECTED:
                view.changeProgressbarVisibility(false)
                        .setCardNumber(prepareCardNumber())
                        .setCardBrand(value.getCreditCard().getBrand())
                        .setSelectButtonName("My cards");
                break;
            case VALUE_LOADING:
                view.changeProgressbarVisibility(true);
                break;
        }
    }

    public SCardInputValue getValue() {
        return value;
    }

    /**
     * In loading mode a click does nothing.
     */
    public void listInputClick() {
        switch (view.getMode()) {
            case NO_VALUE:
                addItem();
                break;
            case VALUE_SELECTED:
                showList();
                break;
        }
    }

    public void setValue(SCardInputValue value) {
        this.value = value.clone(controlId);
        // An empty value switches to no-value mode only when the view is not already loading, so
        // empty values that arrive during loading leave the view unchanged.
        if (value.isEmpty()) {
            if (!view.getMode().equals(SCardInputView.CardViewMode.VALUE_LOADING)) {
                setViewMode(SCardInputView.CardViewMode.NO_VALUE);
                loadUserCards();
            }
        } else {
            setViewMode(SCardInputView.CardViewMode.VALUE_SELECTED);
        }
    }

    public void setView(SCardInputView view) {
        this.view = view;
        initView();
        loadUserCards();
    }

}
