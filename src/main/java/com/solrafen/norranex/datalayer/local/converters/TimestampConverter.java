/*
 * Room type converters that store a Date as its epoch milliseconds in a Long column and rebuild it
 * from them, with null kept as null; getTime and new Date(long) use the same unit, so a value
 * round-trips exactly.
 */
package com.solrafen.norranex.datalayer.local.converters;

import androidx.annotation.Nullable;
import androidx.room.TypeConverter;

import java.util.Date;

public final class TimestampConverter {
    private TimestampConverter() {
    }

    public static final TimestampConverter INSTANCE = new TimestampConverter();

    @TypeConverter
    @Nullable
    public static final Long fromDate(@Nullable Date date) {
        return date != null ? date.getTime() : null;
    }

    @TypeConverter
    @Nullable
    public static final Date toDate(@Nullable Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }
}
