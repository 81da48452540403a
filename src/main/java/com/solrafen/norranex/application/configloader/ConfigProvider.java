package com.solrafen.norranex.application.configloader;

/**
 * One place an app config can come from (the server, the local cache).
 */
public abstract class ConfigProvider {

    /**
     * @return the config JSON, or null/empty when this source has none
     */
    public abstract String getConfig();

    /**
     * @return the version this source would give, or null when it cannot tell (for example the
     * server cannot be reached)
     */
    public abstract ConfigVersion getVersion();

    /**
     * Whether the config comes over the network.
     */
    public boolean isRemote() {
        return false;
    }
}
