/*
 * Read-only control that shows a video value's thumbnail and, when tapped, opens the stored path
 * in an external player through ACTION_VIEW. setValue stores a clone of the value, or an empty
 * value for null, and switches between the play icon and the thumbnail. A tap acts only on a
 * non-empty value and needs the context to be an RxPermissionDispatcherActivity.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.norranex.forms.R;
import com.solrafen.norranex.config.controls.VideoPlayer;
import com.solrafen.norranex.config.values.SFileValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.SVideoValue;
import com.solrafen.norranex.ui.view.styled.ImageIconInputView;

import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

public class SVideoPLayerView extends ImageIconInputView {

	SVideoValue value;

	public SVideoPLayerView(Context context) {
		super(context);
	}

	public static SVideoPLayerView createView(Context context, VideoPlayer videoPlayer) {
		SVideoPLayerView view = new SVideoPLayerView(context);
		view.setControlId(videoPlayer.getControlId());
		// This control only plays video, so it is never marked required.
		view.setRequired(false);
		return view;
	}

	@Override
	public SVideoValue getValue() {
		return value;
	}

	@Override
	protected void onClickInternal(View view) {
		SFileValue value = this.value;
		if (value != null && !value.isEmpty()) {
			RxPermissionDispatcherActivity activity = (RxPermissionDispatcherActivity)getContext();
			Intent i = new Intent(Intent.ACTION_VIEW);
			try {
				i.setDataAndType(Uri.parse(this.value.getPath()), "video/*");
				if ( i.resolveActivity(activity.getPackageManager()) != null ) {
					activity.startActivity(i);
				} else {
					Timber.e("No video players found on device");
					Toast.makeText(activity, "No video players found on device", Toast.LENGTH_LONG).show();
				}
			} catch(Exception e) {
				// Any failure in this block, including a bad path, shows the same short toast.
				Toast.makeText(getContext(), "Invalid video URL", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void setValue(SValue sValue) {
		setValue((SVideoValue)sValue);
	}

	public void setValue(SVideoValue value) {
		// Null is turned into an empty value that carries this control's id, so getValue is
		// non-null after any setValue call.
		if (value == null) {
			this.value = SVideoValue.createEmpty();
			this.value.setControlId(getControlId());
		} else {
			this.value = value.clone(getControlId());
		}
		if (this.value.isEmpty()) {
			hideImage();
			setIconResourceId(R.drawable.ic_play_circle_outline_black_48dp);
		} else {
			showImage(this.value.getThumbnail());
		}
	}
}
