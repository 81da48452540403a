/*
 * Contract shared by form control views: reading and writing an SValue, enabled and visibility
 * state, the control id, and a view listener.
 */
package com.solrafen.norranex.ui.view;

import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.SViewListener;

public interface SView {
	void setSViewListener(SViewListener viewListener);

	SValue getValue();
	void   setValue(SValue value);

	void setViewEnabled(boolean isEnabled);
	boolean isViewEnabled();
	void setVisible(boolean visible);
	boolean isVisible();

	String        getControlId();
	void          setControlId(String controlId);
}
