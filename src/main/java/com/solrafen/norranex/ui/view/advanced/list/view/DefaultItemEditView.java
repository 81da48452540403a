/*
 * Opens the add or update form configured on an AdvancedControl for a datasource item. Both add
 * and edit prepare the item through createFormValue and then push the form via the app form
 * manager with the ADVANCED_CONTROL_ADD_OR_EDIT action. They differ only in the form id and the
 * mode they set.
 */
package com.solrafen.norranex.ui.view.advanced.list.view;

import android.os.Bundle;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.navigation.NavigationAction;

public class DefaultItemEditView implements ItemEditView {
    private AdvancedControl control;

    public DefaultItemEditView(AdvancedControl control) {
        this.control = control;
    }

    private SFormValue createFormValue(DatasourceItem item, DatasourceItem parentItem, String formControlId) {
        // Changes the caller's item in place, tying it to the control's data source and to
        // parentItem.
        item.setDataSourceId(control.getDataSourceId());
        item.setParentItem(parentItem);

        // The form control id doubles as the id of the form that show pushes.
        SFormValue formValue = new SFormValue(formControlId);
        formValue.setDatasourceItem(item);

        return formValue;
    }

    private void show(SFormValue formValue) {
        final Bundle bundle = new Bundle();
        // Passes the id of the advanced control along with the pushed form.
        bundle.putString("parentControlId", control.getControlId());
        GlobalApplication.getInstance().getAppFormManager().pushForm(formValue.getControlId(),
                formValue, NavigationAction.ADVANCED_CONTROL_ADD_OR_EDIT, bundle);
    }

    @Override
    public void add(DatasourceItem item, DatasourceItem parentItem) {
        SFormValue newItemValue = createFormValue(item, parentItem, control.getAddFormControlId());
        newItemValue.setMode(SFormValue.MODE_ADD);
        show(newItemValue);
    }

    @Override
    public void edit(DatasourceItem item, DatasourceItem parentItem) {
        SFormValue newItemValue = createFormValue(item, parentItem, control.getUpdateFormControlId());
        newItemValue.setMode(SFormValue.MODE_EDIT);
        show(newItemValue);
    }
}
