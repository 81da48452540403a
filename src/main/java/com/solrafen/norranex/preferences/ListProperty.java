package com.solrafen.norranex.preferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Stores a list as one JSON array under a single SharedPreferences key.
 */
class ListProperty {
    private final String TAG;
    private final Gson gson;
    private final String key;
    private final VersionedPrefs prefs;
    private final Type listType;

    public ListProperty(VersionedPrefs prefs, Gson gson, String key, Class<?> itemClass, Type listType) {
        this.prefs = prefs;
        this.gson = gson;
        this.key = key;
        this.listType = listType;
        this.TAG = "ListProperty<" + itemClass.getSimpleName() + ">";
    }

    /**
     * Never null: an absent, blank or unparsable value gives an empty list. Parse errors are
     * logged, not thrown.
     */
    public List all() {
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
     * Replaces the stored list; written asynchronously with apply().
     */
    public void save(List items) {
        prefs.getSharedPreferences().edit()
                .putString(key, gson.toJson(items, listType)).apply();
    }

    public void add(Object item) {
        List items = all();
        items.add(item);
        save(items);
    }

    /**
     * Removes the first item equal to the given one.
     */
    public void delete(Object item) {
        List items = all();
        if (items.remove(item)) {
            save(items);
        }
    }
}
