/*
 * Contract for every typed field value: a type tag, plus the raw source string, which is set after
 * construction.
 */
package com.solrafen.norranex.config.database.entity.value;

public interface DsValue {
    String getStringValue();

    String getType();

    void setStringValue(String value);
}
