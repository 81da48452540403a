/*
 * Writes a table input as an array of row objects. Each row object holds a row array of that row's
 * non-empty cell values, and every cell is serialized through the shared Gson by its own runtime
 * type.
 */
package com.solrafen.norranex.json.adapters.values;

import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.values.STableInputValue;
import com.solrafen.norranex.config.values.SValue;

import java.io.IOException;

public class STableInputValueSerializer extends STableValueBaseSerializer<STableInputValue> {

	public STableInputValueSerializer(UniversalForm formControl, Gson gson) {
		super(formControl, gson);
	}

	@Override
	protected void writeValue(JsonWriter out, STableInputValue value) throws IOException {
		out.beginArray();

		for (STableInputValue.TableRow tableRow : value.getTableRow()) {
			out.beginObject().name("row");
			out.beginArray();
			for(SValue cell : tableRow.getRow().getValues()) {
                // Empty cells are dropped, so rows can hold different numbers of entries, and a
                // row whose cells are all empty writes an empty row array.
                if(!cell.isEmpty()) {
                    gson.toJson(cell, cell.getClass(), out);
                }
            }
			out.endArray().endObject();
		}

		out.endArray();
	}
}
