/*
 * Form control that records a video returned by another activity and shows its thumbnail.
 * onActivityResult copies the picked video into app media storage, writes a JPEG thumbnail into
 * thumbnail storage and builds an SVideoValue from both paths. setValue stores a clone of that
 * value, switches between the camera icon and the thumbnail, and notifies the view listener. clear
 * sends an empty value through the same setValue path.
 */
package com.solrafen.norranex.ui.view;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.google.common.io.ByteStreams;
import com.norranex.forms.R;
import com.solrafen.norranex.config.controls.VideoInput;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.SVideoValue;
import com.solrafen.norranex.storage.InternalStorageProvider;
import com.solrafen.norranex.ui.view.styled.ImageIconInputView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public class SVideoInputView extends ImageIconInputView implements WaitActivityResult, VideoInputViewContract {

	/**
	 * Stays null until setValue or clear runs, so getValue returns null before then.
	 */
	private SVideoValue value;
	VideoInput videoInput;

	public SVideoInputView(Context context) {
		super(context);
		init();
	}

	public static SVideoInputView createView(Context context, VideoInput videoInput) {
		SVideoInputView view = new SVideoInputView(context);
		view.setScaleType(videoInput.getImageScaleType());
		view.setControlId(videoInput.getControlId());
		view.videoInput = videoInput;
		view.setRequired(videoInput.isRequired());
		return view;
	}

	private void init() {
		initIconResourceId(R.drawable.ic_videocam_black_48dp);
	}

	@Override
	public void clear() {
		SVideoValue value = new SVideoValue(getControlId());
		value.setEmpty(true);
		setValue(value);
	}

	@Override
	public SVideoValue getValue() {
		return (value != null) ? value.clone(getControlId()) : null;
	}

	@Override
	public boolean onActivityResult(SBundle sBundle) {
		// Results for other controls are ignored and return false.
		if (getControlId().equals(sBundle.getControlId())) {
			if (sBundle.getResultCode() == android.app.Activity.RESULT_OK) {
				Uri videoUri = sBundle.getData().getData();
				// The file name depends only on the control id, so every capture for one control
				// targets the same name, for example "c1.mp4".
				File dstFile = InternalStorageProvider.getInstance().getAppStorage().media().newFile(getControlId()+".mp4");
				ContentResolver cr = getContext().getContentResolver();
				try (InputStream inputStream = cr.openInputStream(videoUri);
					 OutputStream os = new FileOutputStream(dstFile)) {
					ByteStreams.copy(inputStream, os);
				} catch (Exception e) {
					Timber.e(e);
					// A failed copy reports the result as not handled and leaves the current value
					// as it was.
					return false;
				}
				SVideoValue value = new SVideoValue(getControlId());
				value.setEmpty(false);
				value.setPath(Uri.fromFile(dstFile).getPath());
				hideImage();
				Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(value.getPath(),MediaStore.Images.Thumbnails.MINI_KIND);
				if (bmThumbnail != null){
					FileOutputStream out = null;
					try {
						// With a control id of "c1", the base name "c1" plus the current millis
						// gives "c1<millis>.jpg", so each capture gets a fresh thumbnail name.
						String fileNameIndex = FilenameUtils.getBaseName(value.getPath())+Long.toString(System.currentTimeMillis());
						File thumbFile = InternalStorageProvider.getInstance().getAppStorage().thumbnails().newFile(fileNameIndex+".jpg");
						out = new FileOutputStream(thumbFile);
						bmThumbnail.compress(Bitmap.CompressFormat.JPEG, 80, out);
						value.setThumbnail(thumbFile.getAbsolutePath());
					} catch (IOException e) {
						// A thumbnail failure is only logged, and the value is still set without a
						// thumbnail path.
						Timber.e(e,"on creating thumbnail");
					} finally {
						IOUtils.closeQuietly(out);
					}
				}
				setValue(value);
				notifyUserInputListener();
			}
			// A matching control consumes the result even when it is cancelled or not OK, and the
			// value stays unchanged in that case.
			return true;
		}
		return false;
	}

	@Override
	protected void onClickInternal(View view) {
		if (sButtonClickListener != null) {
			sButtonClickListener.onSButtonClick(this);
		}
	}

	@Override
	public void setValue(SValue sValue) {
		// Any SValue that is not an SVideoValue fails here with a ClassCastException.
		setValue((SVideoValue)sValue);
	}

	public void setValue(SVideoValue value) {
		// The value must be non-null because it is cloned directly.
		this.value = value.clone(getControlId());
		if (this.value.isEmpty()) {
			hideImage();
			setIconResourceId(R.drawable.ic_videocam_black_48dp);
		} else {
			showImage(value.getThumbnail());
		}
		notifyViewListener(this.value);
	}
}
