/*
 * Selectable record list whose value, an STableSelectionValue, is kept by the presenter. Every
 * change to the checks ends in notifyValueChanged with the presenter's current value: a single
 * item, select-all, the Clear menu item or a data load. Changes made by the user also fire the
 * user input listener. In multiple selection mode the toolbar offers select-all, and a select-all
 * observer is registered once the adapter exists. Cells use transparent selection in every mode,
 * and needAdjustHeight is true, so the list wraps its rows.
 */
package com.solrafen.norranex.ui.view.advanced.list.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.solrafen.norranex.config.controls.ControlType;
import com.solrafen.norranex.config.controls.TableSelectionControl;
import com.solrafen.norranex.config.values.STableSelectionValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.ui.CustomMenuItem;
import com.solrafen.norranex.ui.listeners.UserInputListener;
import com.solrafen.norranex.ui.view.SCanBeChanged;
import com.solrafen.norranex.ui.view.SViewFactory;
import com.solrafen.norranex.ui.view.WantToAppMenu;
import com.solrafen.norranex.ui.view.advanced.list.presenter.CheckableDataProvider;
import com.solrafen.norranex.ui.view.advanced.list.presenter.TableSelectionPresenter;
import com.solrafen.norranex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Display a list of records that can be selected.
 */
public final class STableSelectionView extends SAdvancedListView implements SCanBeChanged, WantToAppMenu {

    /**
     * Set by the host and cleared in onDestroyView; it may be null, so it is checked before each
     * call.
     */
    private UserInputListener userInputListener;

    public STableSelectionView(Context context) {
        super(context);
    }

    @Override
    protected TableSelectionPresenter getPresenter() {
        return (TableSelectionPresenter) super.getPresenter();
    }

    @Override
    protected View getToolbarLayout(LayoutInflater layoutInflater) {
        View layout =  super.getToolbarLayout(layoutInflater);
        // 4 shows the select-all operation, 0 disables toolbar operations
        setToolbarMode(getTableSelectionControl().getSelectionMode() == TableSelectionControl.SelectionMode.MULTIPLE ? 4 : 0);
        return layout;
    }

    private TableSelectionControl getTableSelectionControl() {
        return (TableSelectionControl) getAdvancedControl();
    }

    @Override
    public void initAdapter(CheckableDataProvider checkableDataProvider, CellViewAdapter.EditPermissions editPermissions, SViewFactory sViewFactory) {
        super.initAdapter(checkableDataProvider, editPermissions, sViewFactory);
        // Must come after super.initAdapter, because setupSelectionMode works on the adapter that
        // call creates.
        setupSelectionMode();
    }

    private void setupSelectionMode() {
        boolean isMultiSelect = getTableSelectionControl().getSelectionMode() == TableSelectionControl.SelectionMode.MULTIPLE;
        if (isMultiSelect) {
            registerSelectAllObserver();
        }

        // Applied in both modes, not only in multiple selection.
        getAdapter().setCellViewState(CellViewState.TRANSPARENT_SELECTION);
    }

    @Override
    public List<CustomMenuItem> getCustomMenuItem() {
        List<CustomMenuItem> menuItems = new ArrayList<CustomMenuItem>();
        // Only full-screen controls get the Clear item; other control types get an empty list, not
        // null.
        boolean isFullScreen = ControlType.FULL_SCREEN.equals(getTableSelectionControl().getControlType());
        if (isFullScreen) {
            // Clear goes through selectAll(false), so it fires user input and notifies listeners
            // like any other change.
            CustomMenuItem clearSelectionItem = new CustomMenuItem(Utils.getLocalString("clearButton", "Clear"), () -> selectAll(false));
            menuItems.add(clearSelectionItem);
        }
        return menuItems;
    }

    @Override
    public void selectAll(boolean select) {
        // User input is signalled before the selection changes, and listeners are notified
        // afterwards with the updated value.
        fireUserInput();
        super.selectAll(select);
        notifyValueChanged(getValue());
    }

    @Override
    public void onSelectAll(boolean selected) {
        // Select-all from the toolbar takes the same path as selectAll, with the same
        // notifications.
        selectAll(selected);
    }

    @Override
    public void onDestroyView() {
        // Cleared before the base teardown, so no user input callback reaches the host after the
        // view is destroyed.
        userInputListener = null;
        super.onDestroyView();
    }

    @Override
    public void onItemCheck(int position, boolean checked) {
        // Here the order is reversed from selectAll: the check is applied, listeners are notified,
        // and then user input is fired.
        super.onItemCheck(position, checked);
        notifyValueChanged(getValue());
        fireUserInput();
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        // After a load, the presenter's value is read, stored back into it and sent to listeners,
        // so they see the selection that goes with the new data.
        STableSelectionValue value = getValue();
        getPresenter().setValue(value);
        notifyValueChanged(value);
    }

    private void fireUserInput() {
        if (userInputListener != null) {
            userInputListener.onUserInput();
        }
    }

    @Override
    public void setUserInputListener(UserInputListener userInputListener) {
        this.userInputListener = userInputListener;
    }

    @Override
    public void setValue(SValue value) {
        // Any other SValue type causes a ClassCastException here.
        setValue((STableSelectionValue) value);
    }

    public void setValue(STableSelectionValue value) {
        // A value set from code notifies listeners but does not fire the user input listener.
        getPresenter().setValue(value);
        notifyValueChanged(value);
    }

    @Override
    public STableSelectionValue getValue() {
        return (STableSelectionValue) getPresenter().getValue();
    }

    @Override
    public boolean needAdjustHeight() {
        return true;
    }

}
