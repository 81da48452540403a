/*
 * Button built from another NorranexButton that stores the id of a location field, FieldId.EMPTY
 * until setLocationFieldId assigns one.
 */
package com.solrafen.norranex.config.controls;

import com.solrafen.norranex.config.FieldId;

public class GetDirectionsButton extends NorranexButton {

	private FieldId locationFieldId = FieldId.EMPTY;

	public GetDirectionsButton(NorranexButton norranexButton) {
		super(norranexButton);
	}

	public FieldId getLocationFieldId() {
		return locationFieldId;
	}

	public void setLocationFieldId(FieldId locationFieldId) {
		this.locationFieldId = locationFieldId;
	}

}
