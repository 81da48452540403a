/*
 * Date value tagged "date"; storage and access come from DsDateValueBase.
 */
package com.solrafen.norranex.config.database.entity.value;

import java.util.Date;

public class DsDateValue extends DsDateValueBase {

    public DsDateValue(Date date) {
        super("date", date);
    }
}
