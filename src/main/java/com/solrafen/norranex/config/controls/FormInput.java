/*
 * Abstract base holding the settings shared by form inputs: order, parameter name, required flag,
 * validations, autofill and input history. The static parseFromJson writes these into an existing
 * input and changes only settings whose keys appear in the JSON.
 */
package com.solrafen.norranex.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

public abstract class FormInput extends NorranexButton {

	/**
	 * -1 means no order was given or the given value was not a number.
	 */
	private int order = -1;
	private String parameterName;
	private boolean required = false;
	private transient List validations = new ArrayList();
	private boolean enableAutoFill = false;
	private boolean isSaveInputHistory = false;

	protected FormInput() {
		super();
	}

	protected FormInput(Control refControl) {
		super(refControl);
	}

	static public void parseFromJson(JsonObject buttonObj, FormInput input) {
		if (buttonObj.has("required")) {
			// Only the string "1" makes the input required; any other value sets it to false.
			input.setRequired("1".equals(buttonObj.get("required").getAsString()));
		}
		if (buttonObj.has("parameterName")) {
			input.setParameterName(buttonObj.get("parameterName").getAsString());
		}
		JsonElement jelOrder = buttonObj.get("order");
		if (jelOrder != null && jelOrder.isJsonPrimitive()) {
			// NumberUtils.toInt falls back to -1 for text that does not parse, so "3" gives 3
			// while "abc" gives -1.
			input.order = NumberUtils.toInt(jelOrder.getAsString(), -1);
		}
		if (buttonObj.has("enableAutoFill")) {
			// Unlike the other flags, autofill turns on for every value except "0".
			input.setEnableAutoFill(!"0".equals(buttonObj.get("enableAutoFill").getAsString()));
		}
		// History is set only when "dataType" is present and is not "password", so password inputs
		// keep the default false.
		if (buttonObj.has("saveInputHistory") && buttonObj.has("dataType") &&
				!buttonObj.get("dataType").getAsString().equals("password")) {
			input.setSaveInputHistory("1".equals(buttonObj.get("saveInputHistory").getAsString()));
		}
	}

	public int getOrder() {
		return order;
	}

	public String getParameterName() {
		return parameterName;
	}

	public boolean isEnableAutoFill() {
		return enableAutoFill;
	}

	public boolean isRequired() {
		return required;
	}

	public boolean isSaveInputHistory() {
		return isSaveInputHistory;
	}

	public void setEnableAutoFill(boolean enableAutoFill) {
		this.enableAutoFill = enableAutoFill;
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setSaveInputHistory(boolean isSaveInputHistory) {
		this.isSaveInputHistory = isSaveInputHistory;
	}
}
