/*
 * Writes a photo set as an array holding one object per photo, each with its url and thumbnail.
 */
package com.solrafen.norranex.json.adapters.values;

import com.google.gson.stream.JsonWriter;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.values.SPhotoSetValue;

import java.io.IOException;

public class SPhotoSetValueSerializer extends SValueSerializerBase<SPhotoSetValue> {

	public SPhotoSetValueSerializer(UniversalForm formControl) {
		super(formControl);
	}

	@Override
	protected void writeValue(JsonWriter out, SPhotoSetValue value) throws IOException {
		out.beginArray();
		for (SPhotoSetValue.PhotoItem item : value.getData()) {
			// A null url or thumbnail becomes an empty string, so each object always has both keys
			// as strings; an empty set gives an empty array.
			out.beginObject()
					.name("url").value(item.getUrl() != null ? item.getUrl() : "")
					.name("thumbnail").value(item.getThumbnail() != null ? item.getThumbnail() : "")
					.endObject();
		}
		out.endArray();
	}
}
