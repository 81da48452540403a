package com.solrafen.norranex.network.exceptions;

/**
 * API error codes of the server's error envelope that the app treats apart. The numbers of the
 * disabled, blocked, not found, password and trial codes are those of the localized
 * "CommandExceptionCodeN" strings they map to.
 */
public enum NorranexApiErrorCode {
    UNKNOWN(0),
    DATA_SOURCE_ERROR(30),
    USER_ID_DISABLED(21),
    APP_IS_DISABLED(22),
    PDF_PASSWORD_PROTECTED(31),
    FORM_IS_NOT_FOUND(36),
    TRIAL_IS_EXPIRED(40);

    public final int apiCode;

    NorranexApiErrorCode(int apiCode) {
        this.apiCode = apiCode;
    }

    /**
     * Codes the app does not know give UNKNOWN.
     */
    public static NorranexApiErrorCode fromApiCode(int apiCode) {
        for (NorranexApiErrorCode code : values()) {
            if (code.apiCode == apiCode) {
                return code;
            }
        }
        return UNKNOWN;
    }
}
