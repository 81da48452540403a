/*
 * Writes a file value as just its path, as the plain value inside the wrapper object that the base
 * serializer opens and closes.
 */
package com.solrafen.norranex.json.adapters.values;

import com.google.gson.stream.JsonWriter;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.values.SFileValue;

import java.io.IOException;

public class SFileValueSerializer extends SValueSerializerBase<SFileValue> {

	public SFileValueSerializer(UniversalForm formControl) {
		super(formControl);
	}

	@Override
	protected void writeValue(JsonWriter out, SFileValue value) throws IOException {
		// The path gets no empty-string default here.
		out.value(value.getPath());
	}
}
