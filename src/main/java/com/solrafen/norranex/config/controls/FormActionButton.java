/*
 * Button built from another NorranexButton that records which form action it performs; the
 * constructor's type replaces the RESET default.
 */
package com.solrafen.norranex.config.controls;

public class FormActionButton extends NorranexButton {

	private ActionType type = ActionType.RESET;
	
	public FormActionButton(NorranexButton norranexButton, ActionType type) {
		super(norranexButton);
		this.type = type;
	}
	
	public ActionType getType() {
		return type;
	}

	public enum ActionType {
		RESET, CLEAR, SUBMIT, UNDEFINED
	}
}
