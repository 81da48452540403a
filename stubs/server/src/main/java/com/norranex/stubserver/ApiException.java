// Stand-in for the app's server, used for local runs and tests: a failed command and its error envelope.
package com.norranex.stubserver;

import com.google.gson.JsonObject;

/**
 * A command failure. It is answered with the error envelope that NorranexApiExceptionHelper parses:
 * {"error":{"code","message","isConstantError","internalErrorInfo":{"code","additionalErrorInfo"}}}
 * and a non-2xx HTTP status, so the client routes it to ApiConverter.handleAPIError.
 */
final class ApiException extends Exception {

    private static final long serialVersionUID = 1L;

    // Codes of this stand-in. 21/22/31/36/40 follow the "CommandExceptionCodeNN" string keys that
    // NorranexApiExceptionHelper maps for USER_ID_DISABLED, APP_IS_DISABLED, PDF_PASSWORD_PROTECTED,
    // FORM_IS_NOT_FOUND and TRIAL_IS_EXPIRED.
    static final int UNKNOWN_COMMAND = 1;
    static final int BAD_REQUEST = 2;
    static final int INVALID_CREDENTIALS = 3;
    static final int EMAIL_TAKEN = 4;
    static final int NOT_FOUND = 5;
    static final int FORBIDDEN = 6;
    static final int OAUTH_NOT_VERIFIED = 7;
    static final int FORM_NOT_RECOGNIZED = 8;
    static final int UNKNOWN_USER = 9;
    static final int METHOD_NOT_ALLOWED = 10;
    static final int NOT_SUPPORTED = 11;
    static final int INTERNAL = 12;
    static final int USER_ID_DISABLED = 21;
    static final int APP_IS_DISABLED = 22;
    static final int PDF_PASSWORD_PROTECTED = 31;
    static final int FORM_IS_NOT_FOUND = 36;
    static final int TRIAL_IS_EXPIRED = 40;

    final int httpStatus;
    final int code;
    final boolean constant;
    final int internalCode;
    final String additionalInfo;

    ApiException(int httpStatus, int code, String message, boolean constant, int internalCode, String additionalInfo) {
        super(message);
        this.httpStatus = httpStatus;
        this.code = code;
        this.constant = constant;
        this.internalCode = internalCode;
        this.additionalInfo = additionalInfo == null ? "" : additionalInfo;
    }

    static ApiException badRequest(String message, String detail) {
        return new ApiException(400, BAD_REQUEST, message, true, 0, detail);
    }

    static ApiException missing(String param) {
        return badRequest("Missing required parameter '" + param + "'", "param=" + param);
    }

    static ApiException invalid(String param, String value) {
        return badRequest("Invalid value for parameter '" + param + "'", "param=" + param + "; value=" + value);
    }

    static ApiException notFound(String what, Object id) {
        return new ApiException(404, NOT_FOUND, what + " " + id + " was not found", true, 0, what + "=" + id);
    }

    static ApiException formNotFound(Object id) {
        return new ApiException(404, FORM_IS_NOT_FOUND, "Form " + id + " was not found", true, 0, "appDbId=" + id);
    }

    static ApiException forbidden(String message, String detail) {
        return new ApiException(403, FORBIDDEN, message, true, 0, detail);
    }

    static ApiException unknownUser(Object id) {
        return new ApiException(401, UNKNOWN_USER, "Unknown user " + id, true, 0, "user=" + id);
    }

    JsonObject toEnvelope() {
        JsonObject internal = new JsonObject();
        internal.addProperty("code", internalCode);
        internal.addProperty("additionalErrorInfo", additionalInfo);
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", getMessage());
        error.addProperty("isConstantError", constant);
        error.add("internalErrorInfo", internal);
        JsonObject root = new JsonObject();
        root.add("error", error);
        return root;
    }
}
