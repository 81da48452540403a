/*
 * Room type converter that stores a list of ReportFile objects in one column as Gson JSON text and
 * rebuilds the list from that text; a null list or null text comes back as null without reaching
 * Gson.
 */
package com.solrafen.norranex.datalayer.local.converters;

import androidx.annotation.Nullable;
import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrafen.norranex.datalayer.local.entities.ReportFile;

import java.lang.reflect.Type;
import java.util.List;

public final class ReportFilesConverter {
    private ReportFilesConverter() {
    }

    public static final ReportFilesConverter INSTANCE = new ReportFilesConverter();

    @TypeConverter
    @Nullable
    public static final String fromReportFiles(@Nullable List<ReportFile> value) {
        if (value == null) {
            return null;
        }
        // The anonymous TypeToken subclass keeps the generic element type that List.class would
        // lose, so each element is written and read as a ReportFile.
        Type listType = new TypeToken<List<? extends ReportFile>>() {
        }.getType();
        return new Gson().toJson(value, listType);
    }

    @TypeConverter
    @Nullable
    public static final List<ReportFile> toReportFiles(@Nullable String value) {
        if (value == null) {
            return null;
        }
        Type listType = new TypeToken<List<? extends ReportFile>>() {
        }.getType();
        return new Gson().fromJson(value, listType);
    }
}
