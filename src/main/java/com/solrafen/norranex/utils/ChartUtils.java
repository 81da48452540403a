package com.solrafen.norranex.utils;

import android.graphics.Color;

import java.util.Locale;
import java.util.Random;

/**
 * Chart settings read from the config and the colours of chart series.
 */
public final class ChartUtils {
    private static final Random random = new Random();

    private ChartUtils() {
    }

    /**
     * The colour of the series at a position: the chart library's palette, repeated.
     */
    public static int getColor(int position) {
        int[] colors = lecho.lib.hellocharts.util.ChartUtils.COLORS;
        return colors[position % colors.length];
    }

    /**
     * An opaque colour picked at random.
     */
    public static int generateRandomColor() {
        return Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }

    /**
     * The constant named like value, ignoring case, blanks and underscores; fallback for anything
     * else.
     */
    private static <E extends Enum<E>> E parse(Class<E> type, String value, E fallback) {
        if (value != null) {
            String name = value.replaceAll("[\\s_]", "").toUpperCase(Locale.US);
            for (E constant : type.getEnumConstants()) {
                if (constant.name().replace("_", "").equals(name)) {
                    return constant;
                }
            }
        }
        return fallback;
    }

    public enum ChartType {
        LINE, BAR, PIE;

        /** LINE for an unknown type. */
        public static ChartType fromString(String value) {
            return parse(ChartType.class, value, LINE);
        }
    }

    public enum ChartLegendPosition {
        NONE, TOP, BOTTOM, LEFT, RIGHT;

        /** NONE (no legend) for an unknown position. */
        public static ChartLegendPosition fromString(String value) {
            return parse(ChartLegendPosition.class, value, NONE);
        }
    }

    /**
     * How a chart refreshes its data: never, by a refresh button, or by itself.
     */
    public enum ChartRefresh {
        NONE, MANUAL, AUTO;

        public static ChartRefresh fromString(String value) {
            return parse(ChartRefresh.class, value, NONE);
        }
    }

    public enum ChartLineType {
        NONE, SOLID, DASHED, DOTTED;

        public static ChartLineType fromString(String value) {
            return parse(ChartLineType.class, value, NONE);
        }
    }

    /**
     * The marker on each point of a line; NONE draws no points.
     */
    public enum ChartMarkerType {
        NONE, CIRCLE, RHOMBUS, SQUARE;

        public static ChartMarkerType fromString(String value) {
            return parse(ChartMarkerType.class, value, NONE);
        }
    }
}
