/*
 * Turns an advanced list into a selection control: each checked row is mapped into a form value
 * built from the control's fields and stored in an STableSelectionValue keyed by the row item's
 * hash code. The selection mode picks a single- or multiple-item check manager, and outside
 * MULTIPLE mode checking a row first clears all others. setValue restores checked rows from a
 * stored value by handing its hash codes to the check manager, so the items' hashCode must match
 * between saving and restoring.
 */
package com.solrafen.norranex.ui.view.advanced.list.presenter;

import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.controls.TableSelectionControl;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.DsValueMapper;
import com.solrafen.norranex.config.database.entity.value.DsValue;
import com.solrafen.norranex.config.database.query.SelectDataQuery;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.STableSelectionValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.ui.view.SViewFactory;
import com.solrafen.norranex.ui.view.advanced.list.view.AdvancedControlView;

import java.util.List;
import java.util.Map;

public class TableSelectionPresenterImpl extends AdvancedListPresenterImpl implements TableSelectionPresenter {
    /**
     * Holds one form value per checked row, keyed by item hash code; assigned only through
     * setValue.
     */
    private STableSelectionValue value;

    public TableSelectionPresenterImpl(AdvancedControl control, DatasourceItem datasourceItem, DataSourceDataProvider dataProvider,
                                       DataLoader dataLoader, NewNorranexRequestor requestor, DataSourceInteractor dataSourceInteractor, AdvancedControlView view, SViewFactory viewFactory) {
        super(control, datasourceItem, dataProvider, dataLoader, requestor, dataSourceInteractor, view, viewFactory);

    }

    /**
     * Builds a form value named by the control's id, filled with the item's datasource values for
     * the control's fields, and linked back to the item.
     */
    private SFormValue mapItemToValue(DatasourceItem item, TableSelectionControl control) {
        Map<String, DsValue> values = item.getValues();
        SFormValue sformValue = new SFormValue(control.getControlId());
        sformValue.addControlValues(DsValueMapper.getSValues(control.getFields(), values));
        sformValue.setDatasourceItem(item);
        return sformValue;
    }

    /**
     * MULTIPLE gives the multiple-item manager; every other mode falls to the single-item manager.
     */
    @Override
    protected CheckManager createCheckManager() {
        AbstractCheckManager result;
        TableSelectionControl.SelectionMode selectionMode = getTableSelectionControl().getSelectionMode();
        switch (selectionMode) {
            case MULTIPLE:
                result = new DatasourceMultipleItemCheckManager();
                break;
            default:
                result = new DatasourceSingleItemCheckManager();
        }
        return result;
    }

    @Override
    protected SelectDataQuery createSelectQuery() {
        SelectDataQuery selectQuery = super.createSelectQuery();
        // Relations are not loaded for selection rows; with paging disabled, a page size of
        // Integer.MAX_VALUE lets one page hold every row.
        selectQuery.setIgnoreRelations(true);
        if (getTableSelectionControl().isDisablePaging()) {
            selectQuery.setPageSize(Integer.MAX_VALUE);
        }
        return selectQuery;
    }


    protected TableSelectionControl getTableSelectionControl() {
        return (TableSelectionControl) super.getControl();
    }

    @Override
    public STableSelectionValue getValue() {
        return value;
    }

    @Override
    public void onItemCheck(int position, boolean checked) {
        // Any mode other than MULTIPLE counts as single; clearing every check first leaves only
        // the newly checked row selected.
        boolean isSingleMode = getTableSelectionControl().getSelectionMode() != TableSelectionControl.SelectionMode.MULTIPLE;
        if ((isSingleMode) && (checked)) {
            selectAll(false);
        }
        super.onItemCheck(position, checked);
        // The item is read after the superclass has updated the check state; its hash code is the
        // key for both adding and removing.
        final DatasourceItem item = getDataProvider().getItem(position);
        if (checked) {
            int code = item.hashCode();
            SFormValue sformValue = mapItemToValue(item, getTableSelectionControl());
            value.add(sformValue, code);
        } else {
            int code = item.hashCode();
            value.removeWithItemHashCode(code);
        }
    }

    @Override
    public void onItemsLoaded(List<DatasourceItem> items) {
        // Marks every loaded item checked before the superclass handles them; a null list skips
        // this step.
        if (getTableSelectionControl().isSelectAllOnLoad()) {
            if (items != null) {
                getCheckManager().addCheckedItems(items);
                selectAll(true);
            }
        }
        super.onItemsLoaded(items);
    }

    @Override
    public void selectAll(boolean selectAll) {
        // The value is cleared on every call; when selecting, it is rebuilt only from rows the
        // provider reports as checked.
        super.selectAll(selectAll);
        value.clear();
        if (selectAll) {
            DataSourceDataProvider provider = getDataProvider();
            List<DatasourceItem> items = provider.getItems();
            for (int i = 0; i < items.size(); i++) {
                if (provider.isItemChecked(i)) {
                    final TableSelectionControl control = getTableSelectionControl();
                    final DatasourceItem item = items.get(i);
                    final SFormValue sformValue = mapItemToValue(item, control);
                    int code = item.hashCode();
                    value.add(sformValue, code);
                }
            }
        }

    }


    /**
     * Stores the value and, when a check manager exists, pushes its item hash codes so matching
     * rows show as checked, then redraws the list; a null value is stored but leaves check state
     * and view untouched.
     */
    public void setValue(STableSelectionValue value) {
        this.value = value;
        CheckManager checkManager = getCheckManager();
        if (checkManager != null) {
            if (value != null) {
                checkManager.setCheckedItemsHashes(value.getItemsHashCodes());
                getView().dataInvalidated();
            }
        }
    }

    @Override
    public void setValue(SValue value) {
        setValue((STableSelectionValue) value);
    }
}
