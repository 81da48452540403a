/*
 * Date value tagged "datetime"; storage and access come from DsDateValueBase.
 */
package com.solrafen.norranex.config.database.entity.value;

import java.util.Date;

public class DsDateTimeValue extends DsDateValueBase {

    public DsDateTimeValue(Date date) {
        super("datetime", date);
    }
}
