/*
 * Writes a table selection either as a where clause or as selected rows. With a condition, the
 * stored where text is parsed as a JSON array and wrapped as {"where": [...]} under the
 * whereClause tag. Without one, each row becomes a row array of values. Fields mapped for
 * submission are written again under their input field ids, and each control id is written at most
 * once per row.
 */
package com.solrafen.norranex.json.adapters.values;

import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;
import com.solrafen.norranex.config.controls.TableSelectionDataMapping;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SLocationValue;
import com.solrafen.norranex.config.values.STableSelectionValue;
import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.config.values.SValue;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class STableSelectionValueSerializer extends STableValueBaseSerializer<STableSelectionValue> {

    public STableSelectionValueSerializer(UniversalForm formControl, Gson gson) {
        super(formControl, gson);
    }

    // Returns true the first time a control id is seen in the current row.
    private boolean check(Set<String> set, SValue value) {
        String valueId = value.getControlId();
        boolean isNew = !set.contains(valueId);
        if (isNew) {
            set.add(valueId);
        }
        return isNew;
    }

    /**
     * copyTo fills the new text value from the location, and the location's toString becomes its
     * text, so it can be written as a plain text value.
     */
    private SValue transformFromSLocationValueToSValue(SLocationValue value) {
        STextValue newValue = new STextValue();
        value.copyTo(newValue);
        newValue.setTextValue(value.toString());
        return newValue;
    }

    @Override
    protected String getValueTag(STableSelectionValue value) {
        if(value.hasCondition()) {
            return "whereClause";
        }
        return super.getValueTag(value);
    }

    @Override
    public void write(JsonWriter out, STableSelectionValue value) throws IOException {
        // With a condition but a blank where text, write returns without writing anything, not
        // even the wrapper or a null.
        if(!value.hasCondition() || StringUtils.isNotBlank(value.getWhereClouse()))
            super.write(out, value);
    }

    @Override
    protected void writeValue(JsonWriter out, STableSelectionValue value) throws IOException {
        if(value.hasCondition()) {
            String whereClause = value.getWhereClouse();
            try {
                JSONObject json = new JSONObject();
                // The where text must parse as a JSON array; a JSONException from malformed text
                // is rethrown as an IOException.
                json.put("where", new JSONArray(whereClause));
                // jsonValue inserts the built JSON text raw instead of escaping it as a string.
                out.jsonValue(json.toString());
            } catch (JSONException e) {
                throw new IOException(e);
            }
        } else {
            // Holds the control ids already written in the current row; it is cleared after each
            // row, so ids may repeat across rows.
            Set<String> valueIdSet = new HashSet<>();
            out.beginArray();
            for (SFormValue sFormValue : value.getRows()) {
                out.beginObject().name("row");
                out.beginArray();
                for (SValue item : sFormValue.getValues()) {
                    SValue itemToAdd = item;
                    // Locations are swapped for text values before the mappings are matched, so
                    // mapped copies are written as text, while the unmapped write below still uses
                    // the original item.
                    if (itemToAdd instanceof SLocationValue) {
                        itemToAdd = transformFromSLocationValueToSValue((SLocationValue) itemToAdd);
                    }
                    for (TableSelectionDataMapping mapping : value.getFields()) {
                        if (mapping.isSubmit()) {
                            // A mapping whose fieldId matches yields a clone under the input field
                            // id, written unless that id was already written in this row; later
                            // mappings then compare against the clone, not the original item.
                            if (mapping.getFieldId().equals(itemToAdd.getControlId())) {
                                itemToAdd = itemToAdd.clone(mapping.getInputFieldId());
                                if (!check(valueIdSet, itemToAdd))
                                    continue;
                            } else if (!mapping.getInputFieldId().equals(itemToAdd.getControlId()) || !check(valueIdSet, itemToAdd)) {
                                continue;
                            }
                            gson.toJson(itemToAdd, itemToAdd.getClass(), out);
                        }
                    }
                    // Example: item "a" with a submitted mapping a→b writes the clone as "b", then
                    // writes "a" itself here because "a" is non-empty and not yet in the set.
                    if (!item.isEmpty() && check(valueIdSet, item)) {
                        gson.toJson(item, item.getClass(), out);
                    }
                }
                out.endArray().endObject();
                valueIdSet.clear();
            }
            out.endArray();
        }
    }
}
