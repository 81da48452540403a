/*
 * Opens the table selection form for a control and pushes it for result. execute builds a new form
 * value for the control and gives it a datasource item derived from the current form. When the
 * control is a table selection control, the currently selected rows are copied into an
 * STableSelectionValue before navigating. In DATA_MAPPING mode the selection is read from the
 * selection button's value; in other modes it is read from the referenced table input's value.
 * Nothing happens when formValue is null or the control is not a selection control, and any
 * exception is logged and skips navigation.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.os.Bundle;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.ControlType;
import com.solrafen.norranex.config.controls.TableSelectionControl;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.STableInputValue;
import com.solrafen.norranex.config.values.STableSelectionButtonValue;
import com.solrafen.norranex.config.values.STableSelectionValue;
import com.solrafen.norranex.config.values.STableValueBase;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.navigation.NavigationAction;

import java.util.List;

import timber.log.Timber;

public class TableSelectionClick implements Executor {

    private Control control;
    private SFormValue formValue;

    public TableSelectionClick(Control control, SFormValue formValue) {
        this.control = control;
        this.formValue = formValue;
    }

    @Override
    public void execute() {
        final SFormValue selectionFormValue = new SFormValue(control.getControlId());
        if (formValue != null) {
            DatasourceItem selectionItem = formValue.getDatasourceItem();
            // A valid current item is wrapped with createParentWrapper; otherwise the selection
            // form gets an empty item.
            selectionItem = DatasourceItem.isItemValid(selectionItem) ? selectionItem.createParentWrapper() : DatasourceItem.createEmpty();
            selectionFormValue.setDatasourceItem(selectionItem);

            try {
                if (TableSelectionControl.isTableSelectionControl(control)) {
                    final TableSelectionControl tableSelectionControl = TableSelectionControl.getTableSelectionControl(control);

                    STableValueBase parentTableValueBase = null;
                    List<Integer> itemsHashCodes = null;
                    List<SFormValue> rowsList = null;

                    if (tableSelectionControl.getSelectionMode() == TableSelectionControl.SelectionMode.DATA_MAPPING) {
                        // When the control wraps another control, the button value is stored under
                        // the wrapped control's id; otherwise it is stored under the control's own
                        // id.
                        String tsbId = control.getWrappedControl() == null ?
                                control.getControlId() : control.getWrappedControl().getControlId();
                        SValue tableSelectionButtonValue = formValue.getValueByControlId(tsbId, true);
                        // A value of any other type leaves parentTableValueBase null. In that case
                        // no selection value is attached, but the form is still pushed.
                        if (tableSelectionButtonValue instanceof STableSelectionButtonValue) {
                            STableSelectionValue tableSelectionValue = ((STableSelectionButtonValue) tableSelectionButtonValue).getTableSelectionValue();
                            parentTableValueBase = tableSelectionValue;
                            itemsHashCodes = tableSelectionValue.getItemsHashCodes();
                            rowsList = tableSelectionValue.getRows();
                        }
                    } else {
                        // Outside DATA_MAPPING mode, the selection hash codes and rows are kept on
                        // the table input's value.
                        STableInputValue tableInputValue = (STableInputValue) formValue.getValueByControlId(tableSelectionControl.getTableInputId(), true);
                        parentTableValueBase = tableInputValue;
                        itemsHashCodes = tableInputValue.getTableSelectionHashCodes();
                        rowsList = tableInputValue.getRows();
                    }

                    if (parentTableValueBase != null) {
                        STableSelectionValue tableSelectionValue = new STableSelectionValue(tableSelectionControl.getControlId());
                        tableSelectionValue.setFields(tableSelectionControl.getFields());
                        // hasCondition is set only when the selection control's type is INVISIBLE.
                        tableSelectionValue.setHasCondition(ControlType.INVISIBLE.equals(tableSelectionControl.getControlType()));

                        //Add selected items into tableSelectionValue
                        for (int i = 0; i < itemsHashCodes.size(); i++) {
                            // The hash code list and the row list run in parallel: index i in one
                            // belongs to row i in the other, and a null hash code marks an
                            // unselected row. For example, hash codes [17, null, 42] add rows 0
                            // and 2.
                            Integer hashCode = itemsHashCodes.get(i);
                            if (hashCode != null) {
                                SFormValue fv = rowsList.get(i);
                                // Each selected row is re-parented to the current form before
                                // being added with its hash code.
                                fv.setParentValue(formValue);
                                tableSelectionValue.add(fv, hashCode);
                            }
                        }
                        // The copied selection is attached to the new form value only when a
                        // source value was found.
                        selectionFormValue.addControlValue(tableSelectionValue);
                    }


                    Bundle bundle = new Bundle();
                    // The control id serves both as the id of the pushed form and as the
                    // parentControlId argument of the ENTER_TABLE_SELECTION navigation.
                    bundle.putString("parentControlId", control.getControlId());
                    GlobalApplication.getInstance().getAppFormManager().pushFormForResult(
                            control.getControlId(),
                            selectionFormValue,
                            NavigationAction.ENTER_TABLE_SELECTION, bundle);
                }
            } catch (Exception e) {
                Timber.e(e.toString());
            }
        }
    }
}
