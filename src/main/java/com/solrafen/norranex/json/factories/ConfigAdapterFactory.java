/*
 * Supplies Gson with adapters for a fixed set of config types (Integer, Boolean, Color, the
 * navigation settings and theme, and three control classes), choosing one by the raw class of the
 * requested type. Gson calls create for each type it meets. The raw class is looked up in a cache
 * first, and on a miss an ordered chain of isAssignableFrom checks builds a new adapter. Returning
 * null tells Gson to ask its next factory.
 */
package com.solrafen.norranex.json.factories;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.solrafen.norranex.config.NavigationSettings;
import com.solrafen.norranex.config.controls.AdvancedLabel;
import com.solrafen.norranex.config.controls.MultiTabControl;
import com.solrafen.norranex.config.controls.MultiplePhotoInput;
import com.solrafen.norranex.config.themes.NavigationTheme;
import com.solrafen.norranex.config.themes.common.Color;
import com.solrafen.norranex.json.adapters.config.common.ColorTypeAdapter;
import com.solrafen.norranex.json.adapters.config.common.NavigationSettingsTypeAdapter;
import com.solrafen.norranex.json.adapters.config.common.NavigationThemeTypeAdapter;
import com.solrafen.norranex.json.adapters.config.controls.AdvancedLabelTypeAdapter;
import com.solrafen.norranex.json.adapters.config.controls.MultiTabTypeAdapter;
import com.solrafen.norranex.json.adapters.config.controls.MultiplePhotoInputTypeAdapter;
import com.solrafen.norranex.json.adapters.primitives.BooleanAdapter;
import com.solrafen.norranex.json.adapters.primitives.IntegerTypeAdapter;

import java.util.HashMap;
import java.util.Map;

public class ConfigAdapterFactory implements TypeAdapterFactory {

    @SuppressWarnings("rawtypes")
    private Map serializersCache;

    public ConfigAdapterFactory() {
        serializersCache = new HashMap();
    }

    /**
     * The first branch whose class is the type or a supertype of it wins. Both primitive boolean
     * and Boolean map to BooleanAdapter.
     */
    private TypeAdapter getTypeAdapter(Gson gson, Class type) {
        if (Integer.class.isAssignableFrom(type)) {
            return new IntegerTypeAdapter();
        } else if (boolean.class.isAssignableFrom(type) || Boolean.class.isAssignableFrom(type)) {
            return new BooleanAdapter();
        } else if (Color.class.isAssignableFrom(type)) {
            return new ColorTypeAdapter();
        } else if (AdvancedLabel.class.isAssignableFrom(type)) {
            return new AdvancedLabelTypeAdapter(gson);
        } else if (MultiTabControl.class.isAssignableFrom(type)) {
            return new MultiTabTypeAdapter(gson);
        } else if (NavigationSettings.class.isAssignableFrom(type)) {
            return new NavigationSettingsTypeAdapter();
        } else if (NavigationTheme.class.isAssignableFrom(type)) {
            return new NavigationThemeTypeAdapter(gson);
        } else if (MultiplePhotoInput.class.isAssignableFrom(type)) {
            return new MultiplePhotoInputTypeAdapter(gson);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public TypeAdapter create(Gson gson, TypeToken tt) {
        final Class rawClass = tt.getRawType();
        TypeAdapter serializer;
        // A cached adapter keeps the Gson it was given on the first miss for that class.
        if (serializersCache.containsKey(rawClass)) {
            serializer = (TypeAdapter) serializersCache.get(rawClass);
        } else {
            serializer = getTypeAdapter(gson, rawClass);

            if (serializer != null) {
                //noinspection unchecked
                serializersCache.put(rawClass, serializer);
            }
        }
        return serializer;
    }
}
