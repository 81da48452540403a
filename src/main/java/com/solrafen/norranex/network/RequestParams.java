package com.solrafen.norranex.network;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The form fields of a call on the requestor path, in the order they were added. A value that is
 * a File is sent as a file part; JSON objects are sent as their text.
 */
public class RequestParams {
    private final Map<String, Object> params = new LinkedHashMap<>();

    public RequestParams command(String command) {
        return add("cmd", command);
    }

    /**
     * Adding a key again replaces its value.
     */
    public RequestParams add(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public boolean has(String key) {
        return params.containsKey(key);
    }

    public Object get(String key) {
        return params.get(key);
    }

    public Map<String, Object> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
