/*
 * Stores the rows of an input table as form values. Each row may carry an item hash code: rows
 * added from a table selection have one, and rows added or replaced by hand have null. That marker
 * lets selection rows be listed or removed without touching hand-entered rows, and the row order
 * is shared by getRows and getTableSelectionHashCodes.
 */
package com.solrafen.norranex.config.values;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class STableInputValue extends STableValueBase {

    private static final long serialVersionUID = -6764439511208259168L;

    public static class TableRow implements Serializable {
        private static final long serialVersionUID = 5826639958495391315L;

        private SFormValue row;
        /**
         * Null marks a row added by hand; non-null marks a row taken from a table selection.
         */
        public Integer itemHashCode;

        public TableRow() {
        }

        public TableRow(SFormValue row, Integer itemHashCode) {
            this.row = row;
            this.itemHashCode = itemHashCode;
        }

        public static long getSerialVersionUID() {
            return serialVersionUID;
        }

        public Integer getItemHashCode() {
            return itemHashCode;
        }

        public SFormValue getRow() {
            return row;
        }

        public void setItemHashCode(Integer itemHashCode) {
            this.itemHashCode = itemHashCode;
        }

        public void setRow(SFormValue row) {
            this.row = row;
        }
    }

    private ArrayList<TableRow> rowsValues = new ArrayList<>();


    public STableInputValue() {
       // Uses "" as the control id.
       this("");
    }

    public STableInputValue(String controlId) {
        super(controlId);
    }

    private void addNewRow(SFormValue rowValue, Integer itemHashCode) {
        rowsValues.add(new TableRow(rowValue, itemHashCode));
    }

    @Override
    public void add(SFormValue rowValue) {
        // Rows added this way have a null hash code, so clearRowsFromTableSelection never removes
        // them.
        addNewRow(rowValue, null);
    }

    public void addRowFromTableSelection(SFormValue row, int itemHashCode) {
        addNewRow(row, itemHashCode);
    }

    @Override
    public void clear() {
        rowsValues.clear();
    }

    public void clearRowsFromTableSelection() {
        // Removing through the iterator avoids the ConcurrentModificationException that
        // list.remove would cause during a for-each loop.
        Iterator<TableRow> iterator = rowsValues.iterator();
        while (iterator.hasNext()) {
            TableRow tr = iterator.next();
            if (tr.itemHashCode != null) {
                iterator.remove();
            }
        }
    }

    @Override
    public STableInputValue clone(String controlId) {
        STableInputValue value = new STableInputValue();
        copyTo(value);
        value.setControlId(controlId);
        return value;
    }

    protected final void copyTo(STableInputValue value) {
        super.copyTo(value);
        // The list is new but holds the same TableRow objects, so changing a row's form value or
        // hash code through the copy changes the source too.
        value.rowsValues = (ArrayList<TableRow>) rowsValues.clone();
    }

    @Override
    public List<SFormValue> getRows() {
        // Builds a new list on each call, so adding to or removing from it does not change the
        // table, though the form values inside are the same objects.
        ArrayList<SFormValue> result = new ArrayList<>();
        for (TableRow rw : rowsValues) {
            result.add(rw.row);
        }
        return result;
    }

    public List<TableRow> getTableRow() {
        // Returns the live internal list, so changes made through it change this value directly.
        return rowsValues;
    }

    public ArrayList<Integer> getTableSelectionHashCodes() {
        ArrayList<Integer> result = new ArrayList<>();
        for (TableRow rw : rowsValues) {
            // Produces one entry per row in row order, with null for hand-added rows; for example,
            // rows [manual, selected 42] give [null, 42].
            result.add(rw.itemHashCode);
        }
        return result;
    }

    @Override
    public boolean isEmpty() {
        return rowsValues.isEmpty();
    }

    @Override
    public void remove(int rowIndex) {
        // An index outside 0..size()-1 throws IndexOutOfBoundsException, as ArrayList does.
        rowsValues.remove(rowIndex);
    }

    @Override
    public void set(int rowIndex, SFormValue rowValue) {
        // The replacement row gets a null hash code, so a row that came from a selection becomes a
        // hand-added row and survives clearRowsFromTableSelection.
        rowsValues.set(rowIndex, new TableRow(rowValue, null));
    }

    @Override
    public int size() {
        return rowsValues.size();
    }
}
