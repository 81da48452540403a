/*
 * Writes a video value as an object holding its media URL and its thumbnail URL, taken from the
 * value's path and thumbnail.
 */
package com.solrafen.norranex.json.adapters.values;

import com.google.gson.stream.JsonWriter;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.values.SVideoValue;

import java.io.IOException;

public class SVideoValueSerializer extends SValueSerializerBase<SVideoValue> {

	public SVideoValueSerializer(UniversalForm formControl) {
		super(formControl);
	}

	@Override
	protected void writeValue(JsonWriter out, SVideoValue value) throws IOException {
		// A null path or thumbnail is written as an empty string, so both keys always hold
		// strings.
		out.beginObject()
				.name("mediaUrl").value(value.getPath() != null ? value.getPath() : "")
				.name("thumbnailUrl").value(value.getThumbnail() != null ? value.getThumbnail() : "")
				.endObject();
	}
}
