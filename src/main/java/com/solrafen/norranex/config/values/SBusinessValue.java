/*
 * Holds a single Business for a control. The reference alone decides emptiness, and clear sets it
 * to null.
 */
package com.solrafen.norranex.config.values;

import com.solrafen.norranex.config.controls.Business;

/**
 * One business listing, as opened from a nearby, search or favourites list.
 */
public class SBusinessValue extends SValue {

    private static final long serialVersionUID = 1L;

    private Business business;

    public SBusinessValue() {
    }

    public SBusinessValue(String controlId) {
        super(controlId);
    }

    @Override
    public void clear() {
        business = null;
    }

    @Override
    public SBusinessValue clone(String controlId) {
        SBusinessValue value = new SBusinessValue();
        copyTo(value);
        // Set after copyTo, so the clone keeps the id passed in.
        value.setControlId(controlId);
        return value;
    }

    protected void copyTo(SBusinessValue value) {
        super.copyTo(value);
        // The Business object is shared, not copied, so changes made to it through either value
        // show in both.
        value.business = business;
    }

    public Business getBusiness() {
        return business;
    }

    @Override
    public boolean isEmpty() {
        return business == null;
    }

    public void setBusiness(Business business) {
        this.business = business;
    }
}
