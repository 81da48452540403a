package com.solrafen.norranex.ui.view;

import com.solrafen.norranex.config.controls.AbstractListInput;

/**
 * Base of the presenters of list inputs (address, card): keeps the id of the input and the id of
 * the list control its value is picked from.
 */
public abstract class BaseListPresenter {

    protected final String controlId;
    protected final String listControlId;

    protected BaseListPresenter(AbstractListInput control) {
        this.controlId = control.getControlId();
        this.listControlId = control.getListControlId();
    }
}
