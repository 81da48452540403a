/*
 * Writes a Relationship as one JSON object, mapping its parent side to the current keys and its
 * child side to the related keys.
 */
package com.solrafen.norranex.json.adapters.database;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.solrafen.norranex.config.database.relationship.Relationship;

import java.io.IOException;

class RelationshipTypeAdapter extends TypeAdapter<Relationship>{
    @Override
    public Relationship read(JsonReader in){
        return null;
    }

    @Override
    public void write(JsonWriter out, Relationship value) throws IOException {
        out.beginObject();

        out.name("id").value(value.getId());
        // The relationship type is written as its enum constant name, unlike DataSource, whose
        // type member uses getValue().
        out.name("type").value(value.getType().name());
        out.name("name").value(value.getName());
        // The parent data source id, id field and label field go under currentDsId, currentIdField
        // and currentLabelField, and the child values fill the related keys the same way.
        out.name("currentDsId").value(value.getParentDataSourceId());
        out.name("currentIdField").value(value.getParentIdField());
        out.name("currentLabelField").value(value.getParentLabelField());
        out.name("relatedDsId").value(value.getChildDataSourceId());
        out.name("relatedIdField").value(value.getChildIdField());
        out.name("relatedLabelField").value(value.getChildLabelField());
        out.name("junctionTableId").value(value.getJunctionTableId());

        out.endObject();
    }
}
