/*
 * Writes a location value as an object with address, longitude, latitude and mapImage fields. The
 * map image path is written only when the value has a non-blank path and its form control is a
 * LocationInput set to include a map image.
 */
package com.solrafen.norranex.json.adapters.values;

import com.google.gson.stream.JsonWriter;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.LocationInput;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.values.SLocationValue;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class SLocationValueSerializer extends SValueSerializerBase<SLocationValue> {

	public SLocationValueSerializer(UniversalForm formControl) {
		super(formControl);
	}

	private void writeMapImageIfNeeded(JsonWriter out, SLocationValue value) throws IOException {
		// mapImage is always written. It stays an empty string unless all three conditions hold,
		// so the key is present even without an image.
		String localImagePath = "";
		if (StringUtils.isNotBlank(value.getPath())) {
			Control control = formControl.getControlByControlId(value.getControlId());
			if (control != null && control instanceof LocationInput && ((LocationInput) control).isIncludeMapImage()) {
				localImagePath = value.getPath();
			}
		}
		out.name("mapImage").value(localImagePath);
	}

	@Override
	protected void writeValue(JsonWriter out, SLocationValue value) throws IOException {
		// Coordinates are written as strings through String.valueOf, not as JSON numbers, and a
		// null description becomes an empty address.
		out.beginObject()
				.name("address").value(value.getDescription() != null ? value.getDescription() : "")
				.name("longitude").value(String.valueOf(value.getLongitude()))
				.name("latitude").value(String.valueOf(value.getLatitude()));

		writeMapImageIfNeeded(out, value);

		out.endObject();
	}
}
