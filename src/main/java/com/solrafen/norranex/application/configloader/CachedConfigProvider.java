/*
 * Reads config and version from the cache on each call.
 */
package com.solrafen.norranex.application.configloader;

/**
 * Serves the config last stored in a ConfigCache.
 */
public class CachedConfigProvider extends ConfigProvider {

    private final ConfigCache cache;

    public CachedConfigProvider(ConfigCache cache) {
        this.cache = cache;
    }

    @Override
    public String getConfig() {
        return cache.getConfig();
    }

    @Override
    public ConfigVersion getVersion() {
        // Null when nothing is cached, so ConfigLoader sorts this source last.
        return cache.getVersion();
    }
}
