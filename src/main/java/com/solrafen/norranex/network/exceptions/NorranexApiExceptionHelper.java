/*
 * Turns server error responses into NorranexApiException values and helps callers inspect them.
 * fromResponse parses the JSON error body into the private nested models and chooses the exception
 * subtype. getLocalizedMessageError maps a few API error codes to localized string keys and
 * otherwise keeps the server message. The two is...Exception checks test a Throwable's error code.
 */
package com.solrafen.norranex.network.exceptions;

import androidx.annotation.Keep;

import com.google.gson.GsonBuilder;
import com.solrafen.norranex.json.adapters.primitives.BooleanAdapter;
import com.solrafen.norranex.utils.Utils;

@Keep
public class NorranexApiExceptionHelper {
    /**
     * Internal code, read from internalErrorInfo, that marks an expired authentication token.
     */
    private static final int ERROR_CODE_TOKEN_EXPIRED = -2;

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private NorranexApiExceptionHelper() {
    }

    /**
     * Parses an error body shaped like {"error": {...}}. A data-source error whose internal code
     * is the expired-token code becomes AuthenticationTokenExpiredException; any other error
     * becomes a plain NorranexApiException with the top-level API code.
     */
    public static NorranexApiException fromResponse(String serverResponse, int responseCode) {
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        builder.registerTypeAdapter(boolean.class, new BooleanAdapter());
        // Gson fills the nested classes by matching JSON keys to field names. For example,
        // {"error":{"code":5,"message":"x"}} gives code 5, message "x" and a null
        // internalErrorInfo.
        ApiError error = builder.create().fromJson(serverResponse, ApiErrorContainer.class).error;
        int gsonErrorCode = error.code;
        String errorMessage = error.message;
        InternalErrorInfo internalErrorInfo = error.internalErrorInfo;
        NorranexApiException exception = null;
        if (gsonErrorCode == NorranexApiErrorCode.DATA_SOURCE_ERROR.apiCode && internalErrorInfo != null) {
            int internalErrorCode = internalErrorInfo.code;

            if (internalErrorCode == ERROR_CODE_TOKEN_EXPIRED) {
                // The token-expired exception carries the internal code -2 as its code, not the
                // top-level API code.
                exception = new AuthenticationTokenExpiredException(errorMessage, responseCode, internalErrorCode);
            }
        }
        // Any other combination, including a data-source error with no internalErrorInfo or a
        // different internal code, gets the top-level code.
        return exception == null ? new NorranexApiException(errorMessage, responseCode, gsonErrorCode) : exception;
    }

    public static String getLocalizedMessageError(NorranexApiException e) {
        String messageError = e.getMessage();
        String errorMessageString = "";
        // Only five codes get a localized key; any other code returns the raw server message
        // unchanged.
        switch (e.getNorranexApiErrorCode()) {
            case APP_IS_DISABLED: {
                errorMessageString = "CommandExceptionCode22"; //disabled
                break;
            }
            case USER_ID_DISABLED: {
                errorMessageString = "CommandExceptionCode21"; //blocked
                break;
            }
            case FORM_IS_NOT_FOUND: {
                errorMessageString = "CommandExceptionCode36";
                break;
            }
            case PDF_PASSWORD_PROTECTED: {
                errorMessageString = "CommandExceptionCode31";
                break;
            }
            case TRIAL_IS_EXPIRED: {
                errorMessageString = "CommandExceptionCode40";
                break;
            }
            default:
                return messageError;
        }

        // Both the chosen key and the server message are handed to Utils.getLocalString.
        return Utils.getLocalString(errorMessageString, e.getMessage());

    }

    public static boolean isAppDisabledException(Throwable t) {
        // A null or non-API throwable gives false; calling equals on the constant also gives
        // false, rather than throwing, when the code is null.
        return t instanceof NorranexApiException && NorranexApiErrorCode.APP_IS_DISABLED.equals(((NorranexApiException) t).getNorranexApiErrorCode());
    }

    public static boolean isUserDisabledException(Throwable t) {
        return t instanceof NorranexApiException && NorranexApiErrorCode.USER_ID_DISABLED.equals(((NorranexApiException) t).getNorranexApiErrorCode());
    }

    @Keep
    private static class ApiErrorContainer {
        ApiError error;
    }

    @Keep
    private static class ApiError {
        int code;
        String message;
        /**
         * This is a primitive boolean, so it is read through the BooleanAdapter registered in
         * fromResponse.
         */
        boolean isConstantError;
        InternalErrorInfo internalErrorInfo;
    }

    @Keep
    private static class InternalErrorInfo {
        int code;
        String additionalErrorInfo;
    }
}
