/*
 * Shared base for the table value serializers: it keeps the Gson used to write each cell or row
 * value, and it puts table content under a values tag instead of value.
 */
package com.solrafen.norranex.json.adapters.values;

import com.google.gson.Gson;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.values.STableValueBase;

public abstract class STableValueBaseSerializer<T extends STableValueBase> extends SValueSerializerBase<T> {

	protected Gson gson;

	public STableValueBaseSerializer(UniversalForm formControl, Gson gson) {
		super(formControl);
		this.gson = gson;
	}

	@Override
	protected String getValueTag(T value) {
		return "values";
	}

}
