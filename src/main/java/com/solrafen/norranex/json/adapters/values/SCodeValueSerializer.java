/*
 * Writes a code value as a nested object that holds its image path and its text data, under the
 * value tag of the base serializer's wrapper.
 */
package com.solrafen.norranex.json.adapters.values;

import com.google.gson.stream.JsonWriter;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.values.SCodeValue;

import java.io.IOException;

public class SCodeValueSerializer extends SValueSerializerBase<SCodeValue> {

	public SCodeValueSerializer(UniversalForm formControl) {
		super(formControl);
	}

	@Override
	protected void writeValue(JsonWriter out, SCodeValue value) throws IOException {
		// A null path is written as an empty string, so codeImage always holds a string; codeData
		// gets no such default.
		out.beginObject()
				.name("codeImage").value(value.getPath() != null ? value.getPath() : "")
				.name("codeData").value(value.getTextValue())
				.endObject();
	}
}
