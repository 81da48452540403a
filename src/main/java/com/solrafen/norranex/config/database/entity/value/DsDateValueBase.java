/*
 * Shared base for date-typed values. Subclasses supply the type tag and the date, which is null
 * when a parse yields nothing.
 */
package com.solrafen.norranex.config.database.entity.value;

import java.util.Date;

public abstract class DsDateValueBase extends DsValueBase {
    private final Date date;

    public DsDateValueBase(String type, Date date) {
        super(type);
        this.date = date;
    }

    public Date getDate() {
        return date;
    }
}
