package com.solrafen.norranex.config.datasource;

public enum DataSourceEnums$SubmissionType {

    UPDATE("Update"), ADD("Add");

    private final String value;

    DataSourceEnums$SubmissionType(String value) {
        this.value = value;
    }

    /**
     * Matching is exact and case-sensitive, so "update" does not match. Null or unknown input
     * gives ADD.
     */
    public static DataSourceEnums$SubmissionType fromValue(String typeValue) {
        for (DataSourceEnums$SubmissionType submissionType : DataSourceEnums$SubmissionType.values()) {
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
