/*
 * Writes a boolean form value as one JSON string: the value's yes-text when it is checked,
 * otherwise its no-text, under the tag of the base serializer's wrapper object.
 */
package com.solrafen.norranex.json.adapters.values;

import com.google.gson.stream.JsonWriter;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.values.SBooleanValue;

import java.io.IOException;

public class SBooleanValueSerializer extends SValueSerializerBase<SBooleanValue> {

	public SBooleanValueSerializer(UniversalForm formControl) {
		super(formControl);
	}

	@Override
	protected void writeValue(JsonWriter out, SBooleanValue value) throws IOException {
		out.value((value.isChecked() ? value.getYesValue() : value.getNoValue()));
	}
}
