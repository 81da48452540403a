/*
 * Holds the rows picked in a table-selection control, with a parallel list of per-row hash codes
 * and search settings: a filter map, field mappings, a whereClouse string and a condition flag.
 * Rows and codes are added, set and removed together, so index i in one list always belongs to
 * index i in the other. removeWithItemHashCode finds a row through its code. The list getters
 * return copies. clone copies the lists and the filter map but shares the row objects and the
 * field list.
 */
package com.solrafen.norranex.config.values;

import com.solrafen.norranex.config.controls.TableSelectionDataMapping;
import com.solrafen.norranex.config.database.entity.DsSearchFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class STableSelectionValue extends STableValueBase implements SCanBeSearched {

    private static final long serialVersionUID = -3726499222899218605L;

    private ArrayList<SFormValue> rows = new ArrayList<>();
    /**
     * Kept parallel to rows, with the same length and order; 0 is stored when no code is given.
     */
    private ArrayList<Integer> itemsHashCode = new ArrayList<>();

    private String whereClouse;

    private Map<String, DsSearchFilter> conditions = new HashMap<>();

    private List<TableSelectionDataMapping> fields;

    private boolean hasCondition;

    public STableSelectionValue() {
        this("");
    }

    public STableSelectionValue(String controlId) {
        super(controlId);
    }

    @Override
    public void add(SFormValue value) {
        add(value, 0);
    }

    public void add(SFormValue value, int itemsHashCode) {
        rows.add(value);
        this.itemsHashCode.add(itemsHashCode);
    }

    @Override
    public void clear() {
        rows.clear();
        itemsHashCode.clear();
    }

    @Override
    public void clearDsSearchFilters() {
        conditions.clear();
    }

    @Override
    public STableSelectionValue clone(String controlId) {
        // The given controlId is set after copyTo, because copyTo writes this value's own
        // controlId onto the copy.
        STableSelectionValue value = new STableSelectionValue();
        copyTo(value);
        value.setControlId(controlId);
        return value;
    }

    protected final void copyTo(STableSelectionValue value) {
        super.copyTo(value);
        // ArrayList.clone is shallow: the copy gets its own lists, but the SFormValue elements are
        // the same objects as here.
        value.rows = (ArrayList<SFormValue>) this.rows.clone();
        value.itemsHashCode = (ArrayList<Integer>) this.itemsHashCode.clone();
        value.whereClouse = this.whereClouse;
        // A new map, so filters added to the copy do not show up here; a null map stays null.
        // fields, below, shares the same list.
        value.conditions = this.conditions == null ? null : new HashMap<>(this.conditions);
        value.fields = this.fields;
        value.hasCondition = this.hasCondition;
    }

    @Override
    public Map<String, DsSearchFilter> getDsSearchFilters() {
        return conditions;
    }

    public List<TableSelectionDataMapping> getFields() {
        return fields;
    }

    public List<Integer> getItemsHashCodes() {
        // A copy, so changing the returned list leaves this value's codes untouched.
        return (ArrayList<Integer>) itemsHashCode.clone();
    }

    @Override
    public List<SFormValue> getRows() {
        return (ArrayList<SFormValue>) rows.clone();
    }

    public String getWhereClouse() {
        return whereClouse;
    }

    public boolean hasCondition() {
        return hasCondition;
    }

    @Override
    public void remove(int index) {
        rows.remove(index);
        itemsHashCode.remove(index);
    }

    public void removeWithItemHashCode(int hashCode) {
        // indexOf finds only the first match: with codes [5, 0, 5] and hashCode 5, row 0 goes and
        // the second 5 stays. If there is no match, nothing changes.
        int index = itemsHashCode.indexOf(hashCode);
        if (index != -1) {
            itemsHashCode.remove(index);
            rows.remove(index);
        }
    }

    /**
     * Stores code 0 at index, replacing whatever code that row had.
     */
    @Override
    public void set(int index, SFormValue value) {
        set(index, value, 0);
    }

    public void set(int index, SFormValue value, int itemsHashCode) {
        rows.set(index, value);
        this.itemsHashCode.set(index, itemsHashCode);
    }

    @Override
    public void setDsSearchFilters(Map<String, DsSearchFilter> conditions) {
        // Keeps the given map itself, not a copy; a null map is stored as null.
        this.conditions = conditions;
    }

    public void setFields(List<TableSelectionDataMapping> fields) {
        this.fields = fields;
    }

    public void setHasCondition(boolean hasCondition) {
        this.hasCondition = hasCondition;
    }

    public void setWhereClouse(String whereClouse) {
        this.whereClouse = whereClouse;
    }

}
