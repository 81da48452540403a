/*
 * Gives Gson the write adapters for data sources and their nested parts, chosen by the raw class
 * of the requested type. Gson calls create for each type it needs an adapter for: a match yields a
 * new adapter instance, and null tells Gson to ask the next factory. Only DataSourceTypeAdapter
 * receives the Gson, so it can route nested values back through it to the other adapters here.
 */
package com.solrafen.norranex.json.adapters.database;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.solrafen.norranex.config.database.DataField;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.DataSourceBindingSettings;
import com.solrafen.norranex.config.database.DataSourceCommonSettings;
import com.solrafen.norranex.config.database.DataSourceExternalDbSettings;
import com.solrafen.norranex.config.database.DataSourceWebServiceSettings;
import com.solrafen.norranex.config.database.relationship.Relationship;

/**
 * TypeAdapterFactory for DataSource serialisation.
 */
public class DataSourceTypeAdapterFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        final Class<? super T> rawType = type.getRawType();
        // isAssignableFrom also matches subclasses, and the checks run from top to bottom. A class
        // that extends more than one of these types therefore gets the first adapter listed.
        if (DataSource.class.isAssignableFrom(rawType)) {
            //noinspection unchecked
            return (TypeAdapter<T>) new DataSourceTypeAdapter(gson);
        }
        if (DataField.class.isAssignableFrom(rawType)) {
            //noinspection unchecked
            return (TypeAdapter<T>) new DataFieldTypeAdapter();
        }
        if (DataSourceCommonSettings.class.isAssignableFrom(rawType)) {
            //noinspection unchecked
            return (TypeAdapter<T>) new CommonSettingsTypeAdapter();
        }
        if (Relationship.class.isAssignableFrom(rawType)) {
            //noinspection unchecked
            return (TypeAdapter<T>) new RelationshipTypeAdapter();
        }
        if (DataSourceBindingSettings.class.isAssignableFrom(rawType)) {
            //noinspection unchecked
            return (TypeAdapter<T>) new BindingSettingsTypeAdapter();
        }
        if (DataSourceWebServiceSettings.class.isAssignableFrom(rawType)) {
            //noinspection unchecked
            return (TypeAdapter<T>) new WebServiceSettingsTypeAdapter();
        }
        if (DataSourceExternalDbSettings.class.isAssignableFrom(rawType)) {
            //noinspection unchecked
            return (TypeAdapter<T>) new ExternalDbSettingsTypeAdapter();
        }
        // Types unrelated to data sources are left to Gson's other factories.
        return null;
    }
}
