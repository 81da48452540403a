/*
 * Each request owns a params map and a files map, created empty and returned as the live objects
 * so builders fill them in place, plus an endpoint left null until a subclass sets it.
 */
package com.solrafen.norranex.network.commands;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseApiRequest<T> implements ApiRequest<T> {
    private Map<String, Object> params = new HashMap<>();
    private Map<String, FileParams> files = new HashMap<>();
    private String apiEndpoint;

    @Override
    public String getApiEndpoint() {
        return apiEndpoint;
    }

    protected void setApiEndpoint(String apiEndpoint) {
        this.apiEndpoint = apiEndpoint;
    }

    @Override
    public Map<String, FileParams> getFiles() {
        return files;
    }

    @Override
    public Map<String, Object> getParams() {
        return params;
    }
}
