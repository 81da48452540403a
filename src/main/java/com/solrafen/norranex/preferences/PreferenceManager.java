/*
 * Opens named private SharedPreferences files. Any file whose stored prefVersion is missing or not
 * 3 is wiped and then stamped with version 3.
 */
package com.solrafen.norranex.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrafen.norranex.common.GlobalApplication;

public abstract class PreferenceManager {

    public static SharedPreferences getConfigStoragePreferences(String filePath) {
        // For example, the path "cfg" opens the file "appconfig-cfg".
        final String fullPrefsName = "appconfig-" + filePath;
        return getSharedPreferences(fullPrefsName);
    }

    public static SharedPreferences getSharedPreferences(String name) {
        SharedPreferences result = GlobalApplication.getInstance().getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        int version = result.getInt("prefVersion", -1);
        // A file with no version or another version is cleared entirely, so all of its stored
        // values are lost once before the new stamp is written.
        if (!result.contains("prefVersion") || version != 3) {
            result.edit().clear().putInt("prefVersion", 3).apply();
        }
        return result;

    }


}
