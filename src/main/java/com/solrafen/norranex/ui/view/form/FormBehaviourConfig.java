package com.solrafen.norranex.ui.view.form;

import java.io.Serializable;

/**
 * What a form presenter does when its form is shown, worked out from how the user got there
 * (FormFragmentHelper): load saved data, calculate defaults, refresh manually changed fields,
 * submit at once, handle the result of a nested form, keep the initial state for a reset. Kept in
 * FormPresenterState, so it must stay serializable.
 */
public class FormBehaviourConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean needLoad = true;
    public boolean needCalcDefault = true;
    public boolean needRefreshManualControls = true;
    public boolean needSubmitAfterLoad;
    public boolean needSaveInitialState;
    public boolean needProcessResult;
    public FormResult formResult;

    /**
     * The form is to handle this result of a nested form once its pages exist.
     */
    public void needProcessResult(FormResult formResult) {
        this.needProcessResult = true;
        this.formResult = formResult;
    }
}
