/*
 * Supplies Gson with serializers for form values, choosing one by the raw class of the requested
 * type and handing each the UniversalForm the factory was built with. Gson calls create for each
 * type. A per-factory cache keyed by raw class is checked first, and on a miss an ordered chain of
 * isAssignableFrom checks builds the serializer. Null is returned for any class outside the listed
 * value types, letting Gson fall back to its next factory.
 */
package com.solrafen.norranex.json.factories;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.values.SCodeValue;
import com.solrafen.norranex.config.values.SFileValue;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SLocationValue;
import com.solrafen.norranex.config.values.SPhotoSetValue;
import com.solrafen.norranex.config.values.SRadioGroupValue;
import com.solrafen.norranex.config.values.STableInputValue;
import com.solrafen.norranex.config.values.STableSelectionValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.SVideoValue;
import com.solrafen.norranex.json.adapters.values.SCodeValueSerializer;
import com.solrafen.norranex.json.adapters.values.SFileValueSerializer;
import com.solrafen.norranex.json.adapters.values.SFormValueSerializer;
import com.solrafen.norranex.json.adapters.values.SLocationValueSerializer;
import com.solrafen.norranex.json.adapters.values.SPhotoSetValueSerializer;
import com.solrafen.norranex.json.adapters.values.SRadioGroupValueSerializer;
import com.solrafen.norranex.json.adapters.values.STableInputValueSerializer;
import com.solrafen.norranex.json.adapters.values.STableSelectionValueSerializer;
import com.solrafen.norranex.json.adapters.values.SValueSerializer;
import com.solrafen.norranex.json.adapters.values.SVideoValueSerializer;

import java.util.HashMap;
import java.util.Map;

public class SValueToJsonFactory implements TypeAdapterFactory {

    /**
     * Raw map from raw Class to its serializer. It holds only non-null results, so a class that
     * matches no branch is re-tested on each create call.
     */
    private Map serializersCache;
    /**
     * The form handed to every serializer this factory builds; it is fixed for the factory's
     * lifetime.
     */
    private final UniversalForm formControl;

    public SValueToJsonFactory(UniversalForm formControl) {
        this.serializersCache = new HashMap();
        this.formControl = formControl;
    }

    @SuppressWarnings("rawtypes")
    private TypeAdapter getTypeAdapter(Gson gson, Class type) {
        if (SCodeValue.class.isAssignableFrom(type)) {
            return new SCodeValueSerializer(formControl);
        } else if (SLocationValue.class.isAssignableFrom(type)) {
            return new SLocationValueSerializer(formControl);
        } else if (SVideoValue.class.isAssignableFrom(type)) {
            return new SVideoValueSerializer(formControl);
        } else if (STableInputValue.class.isAssignableFrom(type)) {
            return new STableInputValueSerializer(formControl, gson);
        }else if (STableSelectionValue.class.isAssignableFrom(type)){
            return new STableSelectionValueSerializer(formControl, gson);
        } else if (SFileValue.class.isAssignableFrom(type)) {
            return new SFileValueSerializer(formControl);
        } else if (SFormValue.class.isAssignableFrom(type)) {
            return new SFormValueSerializer(formControl, gson);
        } else if (SPhotoSetValue.class.isAssignableFrom(type)) {
            return new SPhotoSetValueSerializer(formControl);
        } else if (SRadioGroupValue.class.isAssignableFrom(type)) {
            return new SRadioGroupValueSerializer(formControl);
        } else if (SValue.class.isAssignableFrom(type)) {
            return new SValueSerializer(formControl);
        }
        // Reached for classes not assignable to SValue or to any other listed type.
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public TypeAdapter create(Gson gson, TypeToken tt) {
        final Class rawClass = tt.getRawType();
        TypeAdapter serializer;
        // A cached serializer keeps the Gson from the call that first built it.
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
