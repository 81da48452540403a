package com.solrafen.norranex.datalayer.local.converters;

import androidx.annotation.Nullable;
import androidx.room.TypeConverter;

import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.json.jackson.NorranexObjectMapper;

public final class SFormValueConverter {
    private SFormValueConverter() {
    }

    public static final SFormValueConverter INSTANCE = new SFormValueConverter();

    @TypeConverter
    @Nullable
    public static final String fromSFormValue(@Nullable SFormValue value) {
        // Null passes through in both directions; only non-null values reach the shared
        // NorranexObjectMapper, and the column holds its JSON text.
        return value == null ? null : NorranexObjectMapper.getInstance().writeValueAsString(value);
    }

    @TypeConverter
    @Nullable
    public static final SFormValue toSFormValue(@Nullable String value) {
        return value == null ? null : NorranexObjectMapper.getInstance().readValue(value, SFormValue.class);
    }
}
