/*
 * Each draft sort order carries a fixed key string returned by getNameStr, such as timestampUtc
 * for DATE.
 */
package com.solrafen.norranex.presentation.workplace.forms.drafts;

public enum DraftSortType {
    FORM_NAME("formName"), DATE("timestampUtc");

    private final String nameStr;

    DraftSortType(String nameStr) {
        this.nameStr = nameStr;
    }

    public final String getNameStr() {
        return nameStr;
    }
}
