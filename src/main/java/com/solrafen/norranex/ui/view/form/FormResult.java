/*
 * Serializable result a form hands back: the form value and navigation action given at
 * construction, plus a parent control id, table id and position, which stay null until they are
 * set afterwards.
 */
package com.solrafen.norranex.ui.view.form;

import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.navigation.NavigationAction;

import java.io.Serializable;

public class FormResult implements Serializable {

    private static final long serialVersionUID = 4885459394787453003L;

    public SFormValue resultValue;
    public NavigationAction resultNavigationAction;
    public String parentControlId;
    public String tableId = null;
    public Integer position = null;

    public FormResult(SFormValue value, NavigationAction resultNavigationAction) {
        this.resultValue = value;
        this.resultNavigationAction = resultNavigationAction;
    }

}
