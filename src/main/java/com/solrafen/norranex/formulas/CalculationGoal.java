package com.solrafen.norranex.formulas;

/**
 * What a formula of a control computes: its value, its default value, the value of one of its
 * list items (a data upload field), whether it is enabled or shown, or whether one of its pages
 * is shown.
 */
public enum CalculationGoal {
    VALUE,
    DEFAULT_VALUE,
    ITEM_LIST_VALUE,
    ENABLE,
    SHOW,
    SHOW_LIST
}
