/*
 * Holds a list of Category items for a control; it is empty when the list is null or has no
 * elements.
 */
package com.solrafen.norranex.config.values;

import com.solrafen.norranex.config.controls.Category;

import java.util.List;

public class SListCategoriesValue extends SValue {
    private static final long serialVersionUID = -5848758580321917861L;
    private List<Category> data;

    @Override
    public void clear() {
        this.data = null;
    }

    @Override
    public SListCategoriesValue clone(String newControlId) {
        SListCategoriesValue clone = new SListCategoriesValue();
        copyTo(clone);
        clone.setControlId(newControlId);
        return clone;
    }

    public List<Category> getData() {
        return data;
    }

    @Override
    public boolean isEmpty() {
        return data == null || data.isEmpty();
    }

    public void setData(List<Category> data) {
        this.data = data;
    }

    /**
     * The list reference is shared, not copied, so adding to or removing from the clone's list
     * also changes the original's list.
     */
    protected final void copyTo(SListCategoriesValue aClone) {
        super.copyTo(aClone);
        aClone.data = this.data;
    }
}
