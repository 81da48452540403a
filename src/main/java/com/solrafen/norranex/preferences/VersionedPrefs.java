package com.solrafen.norranex.preferences;

import android.content.SharedPreferences;

/**
 * A preferences file whose layout carries a version number, so that a subclass can tell the format
 * it writes.
 */
public abstract class VersionedPrefs {

    public abstract int getImplementationVersion();

    /**
     * The file the properties of this object read and write.
     */
    protected abstract SharedPreferences getSharedPreferences();

    @Override
    public String toString() {
        return String.format("Version: %d", getImplementationVersion());
    }
}
