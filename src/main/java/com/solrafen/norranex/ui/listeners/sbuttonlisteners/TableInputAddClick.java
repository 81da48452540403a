/*
 * Handles the add button of a table input. After hiding the keyboard, execute looks in the config
 * for a control whose only child is a TableSelectionControl pointing at this table input. If none
 * is found, or the found control's wrapper allows new rows, it pushes a table add form for result.
 * That form's value is parented to the current form and carries a datasource item for the table's
 * data source. Otherwise it hands the found control to TableSelectionClick, so existing rows are
 * picked instead of a new one being added.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.content.Context;
import android.os.Bundle;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.TableInput;
import com.solrafen.norranex.config.controls.TableSelectionControl;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.navigation.NavigationAction;
import com.solrafen.norranex.ui.view.STableInputView;
import com.solrafen.norranex.utils.Utils;

import java.util.List;
import java.util.Map;

public class TableInputAddClick implements Executor {

    private final Context context;
    private final TableInput tableInput;
    private final SFormValue formValue;
    private final STableInputView view;

    public TableInputAddClick(Context context, STableInputView v, TableInput tableInput, SFormValue parentFormValue) {
        this.context = context;
        this.view = v;
        this.tableInput = tableInput;
        this.formValue = parentFormValue;
    }

    /**
     * Scans every control in the config map and returns the first match in the map's iteration
     * order, or null if none matches.
     */
    private Control checkTableSelection() {
        Control resultControl = null;
        String controlId = getControlId();
        Config config = GlobalApplication.getInstance().getAppConfig();
        final Map<String, Control> controlMap = config.getControlMap();
        for (Control control : controlMap.values()) {
            if (control != null) {
                if (control.getControls() != null) {
                    List childControls = control.getControls();
                    // Only controls with exactly one child qualify; a selection control that has
                    // siblings is not matched.
                    if (childControls.size() == 1) {
                        Object childControl = childControls.get(0);
                        if (childControl instanceof TableSelectionControl) {
                            TableSelectionControl tableSelectionControl = (TableSelectionControl) childControl;
                            if (controlId.equals(tableSelectionControl.getTableInputId())) {
                                return control;
                            }
                        }
                    }
                }
            }
        }
        return resultControl;
    }

    private String getControlId() {
        return tableInput.getControlId();
    }

    @Override
    public void execute() {
        Utils.hideKeyboard(context, view);
        Control tableControl = checkTableSelection();
        // The wrapper is looked up only when a selection control was found, because the null check
        // short-circuits.
        if (tableControl == null || TableSelectionControl.getTableSelectionWrapperControl(tableControl).isAllowCreateNewRows()) {
            //open normal TableAddForm
            SFormValue formValue = new SFormValue(getControlId());
            // The new row's form value is linked to the form that owns the table input.
            formValue.setParentValue(this.formValue);

            DatasourceItem item;
            // A valid datasource item on the current form is wrapped with createParentWrapper; if
            // it is absent or invalid, an empty item is used instead.
            if (this.formValue.getDatasourceItem() != null && DatasourceItem.isItemValid(this.formValue.getDatasourceItem())) {
                item = this.formValue.getDatasourceItem().createParentWrapper();
            } else {
                item = DatasourceItem.createEmpty();
            }

            // The data source id is always set from the table input, whichever item was chosen
            // above.
            item.setDataSourceId(tableInput.getDataSourceId());
            formValue.setDatasourceItem(item);
            Bundle args = new Bundle();
            // The table id is passed both as the form id and as the table_id argument of the
            // ENTER_TABLE_ADD_FORM navigation.
            args.putString("table_id", getControlId());
            GlobalApplication.getInstance().getAppFormManager().pushFormForResult(
                    getControlId(), formValue, NavigationAction.ENTER_TABLE_ADD_FORM, args);
        } else {
            //open TableSelectionForm
            new TableSelectionClick(tableControl, formValue).execute();
        }
    }
}
