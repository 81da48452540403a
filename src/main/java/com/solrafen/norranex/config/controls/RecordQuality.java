package com.solrafen.norranex.config.controls;

/**
 * Quality of an audio or video recording.
 */
public enum RecordQuality {
    LOW,
    HIGH;

    /**
     * "high" (any case) gives HIGH; anything else, null included, LOW. The ordinal is the quality
     * the recorder is given (0 low, 1 high).
     */
    public static RecordQuality fromString(String value) {
        return "high".equalsIgnoreCase(value) ? HIGH : LOW;
    }
}
