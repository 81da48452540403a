/*
 * Each report sort order carries a fixed key string returned by getNameStr, such as user_name for
 * USER.
 */
package com.solrafen.norranex.presentation.workplace.reports;

public enum ReportSortType {
    FORM_NAME("form_name"), DATE("date"), USER("user_name");

    private final String nameStr;

    ReportSortType(String nameStr) {
        this.nameStr = nameStr;
    }

    public final String getNameStr() {
        return nameStr;
    }
}
