/*
 * Marks a view that can be given an InstructionsPresenter.
 */
package com.solrafen.norranex.ui.view;

public interface SViewHasInstructions {
	void setInstructionsPresenter(InstructionsPresenter instructionsPresenter);
}
