/*
 * Wraps a single RSS item that may be null, where null means empty. Equality and hashing combine
 * the base value with the item.
 */
package com.solrafen.norranex.config.values;

import com.solrafen.norranex.rssfeeds.RssItem;

public class SRSSItemValue extends SValue {

    private static final long serialVersionUID = -8227163329999479001L;

    private RssItem rssItem;

    public SRSSItemValue() {
    }

    public SRSSItemValue(String controlId) {
        super(controlId);
    }

    @Override
    public void clear() {
        this.rssItem = null;
    }

    @Override
    public SRSSItemValue clone(String controlId) {
        SRSSItemValue value = new SRSSItemValue();
        copyTo(value);
        value.setControlId(controlId);
        return value;
    }

    protected final void copyTo(SRSSItemValue value) {
        super.copyTo(value);
        value.rssItem = rssItem;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass instead of instanceof, so an instance of a subclass never equals an
        // instance of this class, even with the same item.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SRSSItemValue that = (SRSSItemValue) o;

        // Two values without an item are equal here, provided the base comparison also passed.
        return rssItem != null ? rssItem.equals(that.rssItem) : that.rssItem == null;
    }

    public RssItem getRssItem() {
        return rssItem;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Combines the base hash with the item's hash (0 for null), in line with the fields that
        // equals compares.
        result = 31 * result + (rssItem != null ? rssItem.hashCode() : 0);
        return result;
    }

    @Override
    public boolean isEmpty() {
        return this.rssItem == null;
    }

    public void setRssItem(RssItem rssItem) {
        this.rssItem = rssItem;
    }

}
