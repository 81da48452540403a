/*
 * Static helpers for reading configuration values: mapping date field type names to DataType,
 * making random ids, parsing hex color strings and stripping markup tags.
 */
package com.solrafen.norranex.config;

import com.solrafen.norranex.config.controls.DataType;

import java.util.UUID;

public abstract class ConfigUtils {

    /**
     * Any name other than datetime, time or fulltime, including date and unknown names, maps to
     * DATE; a null name throws NullPointerException from the string switch.
     */
    public static DataType convertDataFieldTypeToDateType(String dataFieldType) {
        DataType type;
        switch (dataFieldType) {
            case "datetime":
                type = DataType.DATETIME;
                break;
            case "time":
                type = DataType.TIME;
                break;
            case "fulltime":
                type = DataType.FULL_TIME;
                break;
            default:
                type = DataType.DATE;
        }
        return type;
    }

    public static String guid() {
        return UUID.randomUUID().toString();
    }

    public static boolean isDateDataField(String dataType) {
        return "date".equals(dataType) ||
                "datetime".equals(dataType) ||
                "time".equals(dataType) ||
                "fulltime".equals(dataType);
    }

    /**
     * Accepts only #RRGGBB and #AARRGGBB; parsing into a long lets eight hex digits fit before the
     * int cast. For #336699 the alpha bits are or-ed in, giving 0xFF336699; #80FF0000 is cast as
     * is; other lengths throw, as do non-hex digits and an empty string.
     */
    public static int parseColor(String color) {
        if (color.charAt(0) == '#') {
            long stripped = Long.parseLong(color.substring(1), 16);
            int argb;
            if (color.length() == 7) {
                // No alpha given: make the color opaque
                argb = (int) (stripped | 0xffffffffff000000L);
            } else if (color.length() == 9) {
                argb = (int) stripped;
            } else {
                throw new IllegalArgumentException("Unknown color");
            }
            return argb;
        } else {
            throw new IllegalArgumentException("Unknown color");
        }
    }

    /**
     * The lazy pattern strips each <...> tag separately. &quot; is the only entity decoded.
     */
    public static String removeTags(String str) {
        return str.replaceAll("\\<.*?\\>", "").replace("&quot;", "\"");
    }
}
