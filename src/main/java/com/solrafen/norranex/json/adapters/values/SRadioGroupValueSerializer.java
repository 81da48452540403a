/*
 * Writes a radio group as the text of its checked option.
 */
package com.solrafen.norranex.json.adapters.values;

import com.google.gson.stream.JsonWriter;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.values.SRadioGroupValue;
import com.solrafen.norranex.config.values.SRadioInputValue;

import java.io.IOException;
import java.util.List;

public class SRadioGroupValueSerializer extends SValueSerializerBase<SRadioGroupValue> {

	public SRadioGroupValueSerializer(UniversalForm formControl) {
		super(formControl);
	}

	@Override
	protected void writeValue(JsonWriter out, SRadioGroupValue value) throws IOException {
		// Starting empty means a group with no options, or with none checked, writes an empty
		// string; if several are checked, the break keeps the first in list order.
		String result = "";
		List<SRadioInputValue> values = value.getValues();
		if (!values.isEmpty()) {
			for (SRadioInputValue item : values) {
				if (item.isChecked()) {
					result = item.getTextValue();
					break;
				}
			}
		}

		out.value(result);
	}
}
