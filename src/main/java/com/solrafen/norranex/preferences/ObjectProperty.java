/*
 * Stores one value as a JSON string under a fixed key in the owning prefs' SharedPreferences. It
 * converts with the Gson and the generic type given at construction.
 */
package com.solrafen.norranex.preferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

class ObjectProperty {
    private final String TAG;
    private Gson gson;
    private final String key;
    private VersionedPrefs prefs;
    private final Type type;

    public ObjectProperty(VersionedPrefs prefs, Gson gson, String key, TypeToken<?> type) {
        this.prefs = prefs;
        this.gson = gson;
        this.key = key;
        this.type = type.getType();
        // The tag uses the raw class only; for example, TypeToken<HashMap<String, Integer>> gives
        // "ObjectProperty<HashMap>".
        this.TAG = "ObjectProperty<" + type.getRawType().getSimpleName() + ">";
    }

    /**
     * Returns null when the key is absent or blank, or when it holds JSON that Gson cannot parse.
     * Parse errors are logged, not thrown.
     */
    public Object get() {
        Object result = null;
        String data = prefs.getSharedPreferences().getString(key, null);
        if (StringUtils.isNotBlank(data)) {
            try {
                result = gson.fromJson(data, type);
            } catch (JsonSyntaxException e) {
                Timber.e(e);
            }
        }
        return result;
    }

    /**
     * Gson turns null into the string "null", and get parses that back to null, so clearing a
     * value this way reads as absent.
     */
    public void set(Object value) {
        prefs.getSharedPreferences().edit()
                .putString(key, gson.toJson(value)).apply();
    }
}
