/*
 * Base for values that hold a list of form-value rows; subclasses keep the rows, and emptiness and
 * size are worked out here from getRows.
 */
package com.solrafen.norranex.config.values;

import java.util.List;

public abstract class STableValueBase extends SValue {

    private static final long serialVersionUID = -9116876219800587416L;

    public STableValueBase(String controlId) {
        super(controlId);
    }

    public abstract void add(SFormValue value);

    @Override
    public abstract void clear();

    public abstract List<SFormValue> getRows();

    @Override
    public boolean isEmpty() {
        // Empty when getRows gives null or a list with no rows.
        return getRows() == null || getRows().isEmpty();
    }

    public abstract void remove(int idx);

    public abstract void set(int idx, SFormValue value);

    public int size() {
        return getRows().size();
    }

}
