package com.solrafen.norranex.application.configloader;

/**
 * The version of an app config: its number (-1 when unknown) and whether the server asks the
 * apps to take this version even over a cached copy of the same number.
 */
public class ConfigVersion implements Comparable<ConfigVersion> {

    private final long value;
    private final boolean forceUpdate;

    public ConfigVersion(long value, boolean forceUpdate) {
        this.value = value;
        this.forceUpdate = forceUpdate;
    }

    public long getValue() {
        return value;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    /**
     * Orders by number only.
     */
    @Override
    public int compareTo(ConfigVersion other) {
        return Long.compare(value, other.value);
    }

    @Override
    public String toString() {
        return value + (forceUpdate ? " (force update)" : "");
    }
}
