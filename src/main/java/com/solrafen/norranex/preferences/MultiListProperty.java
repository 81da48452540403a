package com.solrafen.norranex.preferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Stores any number of lists of one item type, each as a JSON array under its own
 * SharedPreferences key.
 */
class MultiListProperty {
    private final String TAG;
    private final Gson gson;
    private final VersionedPrefs prefs;
    private final Type listType;

    public MultiListProperty(VersionedPrefs prefs, Gson gson, Class<?> itemClass, Type listType) {
        this.prefs = prefs;
        this.gson = gson;
        this.listType = listType;
        this.TAG = "MultiListProperty<" + itemClass.getSimpleName() + ">";
    }

    /**
     * Never null: an absent, blank or unparsable value gives an empty list. Parse errors are
     * logged, not thrown.
     */
    public List get(String key) {
        String data = prefs.getSharedPreferences().getString(key, null);
        if (StringUtils.isNotBlank(data)) {
            try {
                List result = gson.fromJson(data, listType);
                if (result != null) {
                    return result;
                }
            } catch (JsonSyntaxException e) {
                Timber.tag(TAG).e(e);
            }
        }
        return new ArrayList();
    }

    /**
     * Replaces the list under the key; written asynchronously with apply().
     */
    public void put(String key, List items) {
        prefs.getSharedPreferences().edit()
                .putString(key, gson.toJson(items, listType)).apply();
    }
}
