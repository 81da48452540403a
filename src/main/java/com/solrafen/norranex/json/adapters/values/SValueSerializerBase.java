/*
 * Base for the value serializers: write wraps each non-null value in an object holding its
 * controlId and one tag, and subclasses supply only what goes under that tag through writeValue.
 */
package com.solrafen.norranex.json.adapters.values;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.values.SValue;

import java.io.IOException;

public abstract class SValueSerializerBase<T extends SValue> extends TypeAdapter<T> {

	protected final UniversalForm formControl;

	public SValueSerializerBase(UniversalForm formControl) {
		this.formControl = formControl;
	}

	protected abstract void writeValue(JsonWriter out, T value) throws IOException;

	@Override
	public void write(JsonWriter out, T value) throws IOException {
		// A null value becomes JSON null without a call to writeValue, so subclasses never receive
		// null.
		if (value == null) {
			out.nullValue();
			return;
		}
		out.beginObject()
				.name("controlId").value(value.getControlId())
				.name(getValueTag(value));
		writeValue(out, value);
		out.endObject();
	}

	@Override
	public T read(JsonReader in) throws IOException {
		return null;
	}

	/**
	 * Default tag; table serializers change it to values, and table selections with a condition
	 * change it to whereClause.
	 */
	protected String getValueTag(T value) {
		return "value";
	}
}
