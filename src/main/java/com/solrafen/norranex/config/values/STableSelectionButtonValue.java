/*
 * A file-text value that also refers to a table selection value, which is passed in through the
 * constructor or the setter.
 */
package com.solrafen.norranex.config.values;

public class STableSelectionButtonValue extends SFileTextValue {

    private static final long serialVersionUID = -8611971730667635530L;

    /**
     * Null when the no-argument constructor is used and setTableSelectionValue is never called.
     */
    private STableSelectionValue tableSelectionValue;

    public STableSelectionButtonValue() {
    }

    public STableSelectionButtonValue(STableSelectionValue tableSelectionValue) {
        this.tableSelectionValue = tableSelectionValue;
    }

    public STableSelectionValue getTableSelectionValue() {
        return tableSelectionValue;
    }

    public void setTableSelectionValue(STableSelectionValue tableSelectionValue) {
        this.tableSelectionValue = tableSelectionValue;
    }
}
