/*
 * Base builder for request commands, in template form: build() asks the subclass for a fresh
 * command through createNewCommand(), fills the parameters every request shares, and returns it so
 * the subclass's own build() can add its values. The helpers throw NullPointerException or
 * IllegalStateException with the parameter name when a value is missing or wrong. Each build()
 * makes a new command and leaves the builder's fields as they are, so a second call yields a
 * separate command.
 */
package com.solrafen.norranex.network.commands;

import com.solrafen.norranex.network.NewNorranexRequestor;

import java.util.Map;

public abstract class RequestBuilder<T extends ApiRequest<?>> {
    public static final String APP_DB_ID_KEY = "appDbId";
    public static final String APP_ID_KEY = "appId";
    public static final String APP_STATE_KEY = "appState";
    public static final String CMD_KEY = "cmd";
    public static final String CODE_VERSION_KEY = "codeVersion";
    public static final String COMPRESSED_KEY = "useCompression";
    public static final String CONSUMER_ID_KEY = "consumerId";
    public static final String DATASOURCE_ID_KEY = "datasourceId";
    public static final String DEVICE_ID_KEY = "deviceId";
    public static final String DEVICE_TYPE_KEY = "deviceType";
    public static final String EMAIL_KEY = "email";
    public static final String ENCODE_RESPONSE_KEY = "encodeResponse";
    public static final String FORMAT_KEY = "format";
    public static final String PLATFORM_KEY = "platform";
    public static final String PRODUCTION_KEY = "production";
    public static final String RESPONSE_FORMAT_JSON = "json";
    public static final String RESPONSE_FORMAT_XML = "xml";
    public static final String USER_ID_KEY = "userId";
    private String responseFormat = null;

    protected abstract T createNewCommand();

    protected abstract String getAppState();

    /**
     * Returns the value itself so a call can wrap an expression; the method's own T hides the
     * class's T.
     */
    protected <T> T checkNotNull(String argName, T control) {
        if (control != null) {
            return control;
        }
        throw new NullPointerException(String.format("Parameter %s is null", new Object[]{argName}));
    }

    /**
     * Throws before putting, so a null value never reaches the map.
     */
    protected void addNotNullParam(String argName, Object value, Map<String, Object> params) {
        checkNotNull(argName, value);
        params.put(argName, value);
    }

    protected void addNullableParam(String argName, Object value, Map<String, Object> params) {
        if (value != null) {
            params.put(argName, value);
        }
    }

    /**
     * A false expression throws IllegalStateException whose message names argName.
     */
    protected void checkArgument(boolean expression, String argName) {
        if (!expression) {
            throw new IllegalStateException(String.format("Parameter %s is incorrect", new Object[]{argName}));
        }
    }

    protected void setResponseFormat(String format) {
        this.responseFormat = format;
    }

    public T build() {
        T request = createNewCommand();
        request.getParams().put(CMD_KEY, request.getCommand());
        // getAppState() is called twice, so a subclass must return the same value both times; null
        // leaves appState out.
        if (getAppState() != null) {
            request.getParams().put(APP_STATE_KEY, getAppState());
        }
        request.getParams().put(PLATFORM_KEY, Integer.valueOf(2));
        // The format sent is json until setResponseFormat is called with a non-null value, and that
        // value after that.
        request.getParams().put(FORMAT_KEY, this.responseFormat == null ? RESPONSE_FORMAT_JSON : this.responseFormat);
        request.getParams().put("codeVersion", NewNorranexRequestor.CODE_VERSION);
        // Sent as the string "false", not a Boolean.
        request.getParams().put(ENCODE_RESPONSE_KEY, "false");
        return request;
    }
}
