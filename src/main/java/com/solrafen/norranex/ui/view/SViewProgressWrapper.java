/*
 * Wraps a control view, which must implement SView, in a FrameLayout that also holds a centered
 * indeterminate progress bar. Value, enabled, visibility, id and linked-label calls go to the
 * wrapped view. While loading, the view is hidden and visibility requests move the progress bar
 * instead, with the requested state kept in isVisibleStateInLoading. Leaving loading restores the
 * view to that state. Clicks on the wrapped view are passed to this wrapper's SButtonListener.
 */
package com.solrafen.norranex.ui.view;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.HasLinkedLabel;
import com.solrafen.norranex.interfaces.SViewListener;

public class SViewProgressWrapper extends FrameLayout implements SView, View.OnClickListener, HasLinkedLabel, SClickable {

	private View view;
	private Control control;
	private ProgressBar progressBar;
	private boolean isLoading = false;
	/**
	 * Visibility to restore once loading ends, kept up to date by setVisible while loading.
	 */
	private boolean isVisibleStateInLoading;
	private SButtonListener sButtonClickListener;

	public SViewProgressWrapper(View view, Control control){
		super(view.getContext());
		this.view = view;
		this.control = control;
		init();
	}

	protected Control getControl(){
		return control;
	}

	protected View getWrappedView(){
		return view;
	}

	protected void init() {
		// This replaces any click listener set on the wrapped view before, so clicks reach onClick
		// here.
		view.setOnClickListener(this);
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		view.setLayoutParams(param);
		addView(view);

		progressBar = new ProgressBar(getContext());
		param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.CENTER;
		progressBar.setLayoutParams(param);
		progressBar.setVisibility(GONE);
		progressBar.setIndeterminate(true);
		addView(progressBar);
	}

	/**
	 * The listener is not passed on, so calling this has no effect.
	 */
	@Override
	public void setSViewListener(SViewListener viewListener) {
	}

	@Override
	public SValue getValue() {
		return ((SView)view).getValue();
	}

	@Override
	public void setValue(SValue value) {
		((SView)view).setValue(value);
	}

	@Override
	public void setViewEnabled(boolean isEnabled) {
		view.setEnabled(isEnabled);
	}

	@Override
	public boolean isViewEnabled() {
		return view.isEnabled();
	}

	@Override
	public void setVisible(boolean visible) {
		if (isLoading) {
			isVisibleStateInLoading = visible;
			progressBar.setVisibility(visible?VISIBLE:GONE);
		} else {
			((SView)view).setVisible(visible);
		}
	}

	@Override
	public boolean isVisible() {
		return isLoading?isVisibleStateInLoading:((SView)view).isVisible();
	}

	@Override
	public String getControlId() {
		return ((SView)view).getControlId();
	}

	/**
	 * The id always comes from the wrapped view, so setting it here has no effect.
	 */
	@Override
	public void setControlId(String controlId) {
	}

	@Override
	public void setSButtonClickListener(SButtonListener sButtonListener) {
		sButtonClickListener = sButtonListener;
	}

	/**
	 * Calls that repeat the current state do nothing. For example, with a visible view, passing
	 * true records visible, hides the view and shows the bar. A later setVisible(false) hides the
	 * bar and records false. Passing false then leaves the view GONE.
	 */
	public void showLoadingIndicator(boolean isLoading) {
		if (this.isLoading != isLoading) {
			boolean viewVisible = false;
			boolean progressVisible = false;
			if (isLoading) {
				isVisibleStateInLoading = isVisible();
				progressVisible = isVisibleStateInLoading;
			} else {
				viewVisible = isVisibleStateInLoading;
			}
			this.isLoading = isLoading;
			// Visibility is set directly on the view rather than through SView.setVisible, so the
			// wrapped control's own visible state is not touched.
			view.setVisibility(viewVisible?VISIBLE:GONE);
			progressBar.setVisibility(progressVisible?VISIBLE:GONE);
		}
	}

	@Override
	public void onClick(View view) {
		if (sButtonClickListener != null) {
			sButtonClickListener.onSButtonClick(this);
		}
	}

	@Override
	public SView getLinkedLabel() {
		// A wrapped view without linked-label support yields null.
		if (view instanceof HasLinkedLabel) {
			return ((HasLinkedLabel)view).getLinkedLabel();
		}
		return null;
	}

	@Override
	public void setLinkedLabel(SView linkedLabel) {
		if (view instanceof HasLinkedLabel) {
			((HasLinkedLabel)view).setLinkedLabel(linkedLabel);
		}
	}
}
