/*
 * Preload button variant that disables its view while data sources load and re-enables it when
 * loading ends, whether by success or error, through the updateLoadingProgress hook called by
 * DataPreloadClickListenerBase.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.content.Context;

import com.solrafen.norranex.config.controls.DataPreloadButton;
import com.solrafen.norranex.config.values.SSearchableValue;
import com.solrafen.norranex.ui.view.SView;

public class DataPreloadClickListener extends DataPreloadClickListenerBase {
	private final SView view;

	public DataPreloadClickListener(Context context, DataPreloadButton button, SView view, SSearchableValue value) {
		super(context, button, value);
		this.view = view;
	}

	@Override
	void updateLoadingProgress(boolean isLoading) {
		view.setViewEnabled(!isLoading);
	}
}
