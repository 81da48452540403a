/*
 * Default click action for a form-opening button: it builds the target form value, counts the
 * click for interstitial ads where that applies, and pushes the form with default navigation. The
 * constructors only pass their arguments to the base class.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.view.View;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.navigation.NavigationAction;

public class SFormButtonClick extends SFormButtonClickBase {

    public SFormButtonClick(Control control, SFormValue parentFormValue) {
        super(control, parentFormValue);
    }

    public SFormButtonClick(Control control, SFormValue parentFormValue, String key) {
        super(control, parentFormValue, key);
    }

    public SFormButtonClick(Control control, SFormValue parentFormValue, String key, View parentView) {
        super(control, parentFormValue, key, parentView);
    }


    @Override
    public void execute() {
        SValue form = createFormValue();
        // Counts the click after the form value is built and before the push; the base class only
        // counts controls that are neither forms nor containers.
        updateBoundsCount();
        GlobalApplication.getInstance().getAppFormManager().pushForm(form.getControlId(), form, NavigationAction.DEFAULT);

    }

}
