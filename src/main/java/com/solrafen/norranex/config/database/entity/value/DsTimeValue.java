/*
 * Date value tagged "time"; storage and access come from DsDateValueBase.
 */
package com.solrafen.norranex.config.database.entity.value;

import java.util.Date;

public class DsTimeValue extends DsDateValueBase {

    public DsTimeValue(Date date) {
        super("time", date);
    }
}
