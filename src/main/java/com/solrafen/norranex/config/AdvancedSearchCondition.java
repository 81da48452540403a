package com.solrafen.norranex.config;

import com.solrafen.norranex.config.database.DataField;

/**
 * The comparison of one where item, with the operator the server uses for it. LEFT_BRACKET and
 * RIGHT_BRACKET only group the items between them; DEFAULT_VALUE marks an item without a
 * comparison of its own.
 */
public enum AdvancedSearchCondition {

    EQUALS("="),
    NOT_EQUALS("!="),
    CONTAINS("LIKE"),
    DOES_NOT_CONTAIN("NOT LIKE"),
    LESS("<"),
    GREATER(">"),
    LESS_OR_EQUAL("<="),
    GREATER_OR_EQUAL(">="),
    RANGE("<->"),
    WITHIN_X_MILES("<-"),
    BEYOND_X_MILES("->"),
    IS_NULL("IS NULL"),
    LEFT_BRACKET("("),
    RIGHT_BRACKET(")"),
    DEFAULT_VALUE("");

    private final String operator;

    AdvancedSearchCondition(String operator) {
        this.operator = operator;
    }

    /**
     * Maps a server operator to its condition; the match ignores case. On a location field "<"
     * and ">" mean within and beyond a distance. A null or unknown operator gives DEFAULT_VALUE.
     */
    public static AdvancedSearchCondition fromServerOperator(String operator, DataField field) {
        if (operator == null) {
            return DEFAULT_VALUE;
        }
        String op = operator.trim();
        if (field != null && "location".equals(field.getFieldType())) {
            if ("<".equals(op)) {
                return WITHIN_X_MILES;
            }
            if (">".equals(op)) {
                return BEYOND_X_MILES;
            }
        }
        for (AdvancedSearchCondition condition : values()) {
            if (condition != DEFAULT_VALUE && condition.operator.equalsIgnoreCase(op)) {
                return condition;
            }
        }
        return DEFAULT_VALUE;
    }

    /**
     * @return the operator as the server writes it, never null
     */
    public String getOperator() {
        return operator;
    }
}
