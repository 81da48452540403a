/*
 * Holds a list of community questions, where a null or empty list counts as empty.
 */
package com.solrafen.norranex.config.values;

import com.solrafen.norranex.network.transferobjects.CommunityQuestion;

import java.util.List;

public class SQuestionsValue extends SValue {

    private static final long serialVersionUID = -6757429075095327471L;

    private List<CommunityQuestion> data;

    @Override
    public void clear() {
        // Sets the list to null instead of emptying it, so a list shared with a copy is left
        // untouched.
        this.data = null;
    }

    @Override
    public SQuestionsValue clone(String controlId) {
        SQuestionsValue value = new SQuestionsValue();
        copyTo(value);
        value.setControlId(controlId);
        return value;
    }

    protected final void copyTo(SQuestionsValue value) {
        super.copyTo(value);
        // Shares the list reference, so a later change to the list's contents is visible through
        // both values.
        value.data = data;
    }

    public List<CommunityQuestion> getData() {
        return data;
    }

    @Override
    public boolean isEmpty() {
        // Both null and an empty list report empty.
        return this.data == null || this.data.isEmpty();
    }

    public void setData(List<CommunityQuestion> data) {
        this.data = data;
    }

}
