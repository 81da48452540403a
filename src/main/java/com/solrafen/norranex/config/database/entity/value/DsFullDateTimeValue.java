/*
 * Date value tagged "fulltime"; storage and access come from DsDateValueBase.
 */
package com.solrafen.norranex.config.database.entity.value;

import java.util.Date;

public class DsFullDateTimeValue extends DsDateValueBase {

    public DsFullDateTimeValue(Date date) {
        super("fulltime", date);
    }
}
