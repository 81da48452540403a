package com.solrafen.norranex.config;

/**
 * When a PDF form shows its help message: never, the first time it is opened, or every time.
 * The configuration writes it as its number.
 */
public enum HelpMessageMode {

    NEVER(0), FIRST_TIME(1), ALWAYS(2);

    private final int value;

    HelpMessageMode(int value) {
        this.value = value;
    }

    /**
     * An unknown number gives NEVER.
     */
    public static HelpMessageMode fromInt(int value) {
        for (HelpMessageMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return NEVER;
    }

    public int getValue() {
        return value;
    }
}
