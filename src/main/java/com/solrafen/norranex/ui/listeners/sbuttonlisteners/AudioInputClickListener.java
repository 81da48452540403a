/*
 * Runs an audio input's button. If the input already holds a non-empty value, a dialog offers
 * Play, Record and Clear; otherwise it goes straight to recording. Recording first asks for
 * RECORD_AUDIO and WAKE_LOCK, and only when both are granted starts a sound recorder. The recorder
 * writes to a new .mp4 file in app media storage, under a request code registered with
 * ActivityResultBus for this control. Playback opens the stored path with ACTION_VIEW. The context
 * must be an Activity, and an RxPermissionDispatcherActivity for recording.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WAKE_LOCK;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.norranex.forms.R;
import com.solrafen.norranex.application.activityresultbus.ActivityResultBus;
import com.solrafen.norranex.config.controls.AudioInput;
import com.solrafen.norranex.config.values.SAudioValue;
import com.solrafen.norranex.soundrecorder.SoundRecorderIntentBuilder;
import com.solrafen.norranex.storage.InternalStorageProvider;
import com.solrafen.norranex.ui.view.AudioInputViewContract;
import com.solrafen.norranex.ui.view.SBundle;
import com.solrafen.norranex.utils.FileUtils;
import com.solrafen.norranex.utils.Utils;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

import norranex.store2phone.com.permissiondispatcher.PermissionDialog;
import norranex.store2phone.com.permissiondispatcher.PermissionsReport;
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

public class AudioInputClickListener implements Executor {
	
	private final Context context;
	private final AudioInput audioInput;
	private final AudioInputViewContract inputView;

	public AudioInputClickListener(final Context context, final AudioInput audioInput, final AudioInputViewContract inputView) {
		this.context = context;
		this.audioInput = audioInput;
		this.inputView = inputView;
	}

	/**
	 * Shown only when the permission was refused and the system says a rationale should be shown;
	 * it offers a button to open the app settings.
	 */
	private void doShowRationale() {
		PermissionDialog.Builder.withContext(context)
				.setMessage("Audio permission is needed to record the sound")
				.setOpenSettingsButton(Utils.getLocalString("settingsButton", "Settings"))
				.setNegativeButtonText(Utils.getLocalString("cancelButton", "Cancel"))
				.build().showExplanation();
	}
	
	private Intent getSoundRecorderIntent() {
		// The file name is the current time in milliseconds plus ".mp4", so each recording gets
		// its own file.
		Uri uri = Uri.fromFile(InternalStorageProvider.getInstance().getAppStorage().media().newFile(System.currentTimeMillis() + ".mp4"));
		return new SoundRecorderIntentBuilder(context)
				.setMaxDuration(audioInput.getMaxDuration())
				.setQuality(audioInput.getRecordQuality().ordinal())
				.setFile(uri)
				.build();
	}
	
	private void startIntent() {
		Intent intent = getSoundRecorderIntent();
		// Checking resolveActivity first avoids ActivityNotFoundException when no recorder app can
		// handle the intent.
		if (intent != null && intent.resolveActivity(context.getPackageManager()) != null) {
			SBundle sBundle = new SBundle(audioInput.getControlId());
			// The request code is tied to an SBundle holding the control ID, so the later activity
			// result can be routed back to this input.
			int requestCode = ActivityResultBus.getInstance().generateRequestCode(sBundle);
			Activity activity = (Activity) context;
			activity.startActivityForResult(intent, requestCode);
		} else {
			Timber.e("No sound recorders found on device");
			Toast.makeText(context, "No sound recorders found on device", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void startPlaying(SAudioValue value) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(value.getPath());
		// A value without a scheme, such as a bare path like /x/a.mp4, is turned into a
		// FileProvider content URI with a read grant. A value that already has a scheme is used as
		// parsed.
		if (StringUtils.isEmpty(uri.getScheme())) {
			uri = FileUtils.convertUriForFileProvider(context, new File(value.getPath()));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.setDataAndType(uri, "audio/*");
		Activity activity = (Activity) context;
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			activity.startActivity(intent);
		} else {
			Timber.e("No audio players found on device");
			Toast.makeText(context, "No audio players found on device", Toast.LENGTH_LONG).show();
		}
	}
	
	private void startRecord() {
		RxPermissionDispatcher rxPermission = new RxPermissionDispatcher((RxPermissionDispatcherActivity) context);
		// Only emitted reports are handled. Permissions missing from the manifest give an error
		// toast, and all granted starts the recorder. Otherwise the rationale is shown only when
		// the system asks for it; if it does not, nothing happens.
		rxPermission.requestReport(RECORD_AUDIO, WAKE_LOCK)
				.subscribe(o -> {
					PermissionsReport report = o;
					if (!report.isAllPermissionsContainsInManifest()) {
						Toast.makeText(context, R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
					} else if (report.isAllPermissionsGranted()) {
						startIntent();
					} else {
						if (RxPermissionDispatcher.shouldShowRequestPermissionRationale((Activity) context, RECORD_AUDIO)) {
							doShowRationale();
						}
					}
				});
	}

	@Override
	public void execute() {
		final SAudioValue audioValue = inputView.getValue();
		// Menu indices follow the items array: 0 plays, 1 records again, 2 clears. Cancel just
		// closes the menu.
		if (audioValue != null && !audioValue.isEmpty()) {
			CharSequence[] items = new CharSequence[]{Utils.getLocalString("playButton", "Play")
					, Utils.getLocalString("recordButton", "Record")
					, Utils.getLocalString("clearButton", "Clear")};
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
						case 0:
							startPlaying(audioValue);
							break;
						case 1:
							startRecord();
							break;
						case 2:
							inputView.clearAudio();
					}
				}
			};
			AlertDialog alert = new AlertDialog.Builder(context)
					.setItems(items, listener)
					.setCancelable(true)
					.setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					})
					.create();
			alert.show();
		} else {
			startRecord();
		}
	}
}
