/*
 * Maps the strings of a form configuration onto enum constants. Each fromValue walks the constants
 * in declaration order and returns the first whose value equals the input, falling back to a fixed
 * default when none does, so an unknown string gets a default instead of an error.
 */
package com.solrafen.norranex.config.datasource;

/**
 * The data source enums named in a form configuration.
 */
public class DataSourceEnums {

    public enum AggregateFunctionType {

        FIRST("first"),
        LAST("last"),
        COUNT("count"),
        AVG("avg"),
        MAX("max"),
        MIN("min"),
        SUM("sum"),
        CUSTOM("custom"),
        NONE("");

        private final String value;

        AggregateFunctionType(String value) {
            this.value = value;
        }

        /**
         * Lowercases first, so matching ignores case: "AVG" gives AVG, and "Median" falls through
         * to NONE. A null input throws NullPointerException.
         */
        public static AggregateFunctionType fromValue(String typeValue) {
            String s = typeValue.toLowerCase();
            for (AggregateFunctionType aggregateFunctionType : AggregateFunctionType.values()) {
                if (aggregateFunctionType.getValue().equals(s)) {
                    return aggregateFunctionType;
                }
            }
            return NONE;
        }

        public String getValue() {
            return value;
        }
    }

    public enum FillFormFrom {

        CURRENT_ITEM("Current item"), SEARCH("search");

        private final String value;

        FillFormFrom(String value) {
            this.value = value;
        }

        /**
         * Matching is exact and case-sensitive: "Search" gives CURRENT_ITEM, and so does null,
         * since equals(null) is false.
         */
        public static FillFormFrom fromValue(String typeValue) {
            for (FillFormFrom fillFormFrom : FillFormFrom.values()) {
                if (fillFormFrom.getValue().equals(typeValue)) {
                    return fillFormFrom;
                }
            }
            return CURRENT_ITEM;
        }

        public String getValue() {
            return value;
        }
    }

    public enum SubmissionType {

        UPDATE("Update"), ADD("Add");

        private final String value;

        SubmissionType(String value) {
            this.value = value;
        }

        /**
         * Case-sensitive as well, so "update" falls back to ADD; only "Update" selects UPDATE.
         */
        public static SubmissionType fromValue(String typeValue) {
            for (SubmissionType submissionType : SubmissionType.values()) {
                if (submissionType.getValue().equals(typeValue)) {
                    return submissionType;
                }
            }
            return ADD;
        }

        public String getValue() {
            return value;
        }
    }
}
