package com.solrafen.norranex.navigation;

/**
 * Enum with available navigation actions
 */
public enum NavigationAction {

    DEFAULT,
    /**
     * Stored on each NavigationStackItem. CHANGE_TAB marks a tab's root item, pushed by changeTab
     * or forceSetCurrentTab.
     */
    CHANGE_TAB,
    NAVIGATION_BUTTON_CLICK,

    // Advanced table

    ENTER_TABLE_ADD_FORM,

    ENTER_TABLE_EDIT_FORM,

    ENTER_TABLE_LIST,

    ENTER_TABLE_SELECTION,

    // Advanced control
    ADVANCED_CONTROL_ENTER_DETAIL_VIEW, ADVANCED_CONTROL_ADD_OR_EDIT,

    // Nearby
    NEAR_BY_CATEGORY_ENTER, NEAR_BY_ITEM_ENTER,
    NEAR_BY_MAP_VIEW_ENTER, NEAR_BY_REVIEW_LIST_ENTER,

    // Document upload
    DOCUMENT_UPLOAD_PDF_EDIT,

    //External app
    FROM_EXTERNAL_APP,

    //Address
    SELECT_ADDRESS_FROM_LIST,

    //Credit card
    SELECT_CREDIT_CARD_FROM_LIST,
    ADD_CREDIT_CARD_FORM,

}
