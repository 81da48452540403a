/*
 * Lets the user pick an image from any app that answers a get-content request, once the storage
 * permission check in WriteExternalStoragePermissionHelper lets it through. execute runs that
 * check with startIntent as the callback. startIntent tags a bundle with the control id and a
 * result type, registers it with ActivityResultBus to get a request code, and launches the chooser
 * so the result can be routed back to this control.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solrafen.norranex.application.activityresultbus.ActivityResultBus;
import com.solrafen.norranex.ui.view.SBundle;

import timber.log.Timber;

public class CloudPhotoListener implements TitledExecutor {
	private final Context context;
	private String controlId;


	public CloudPhotoListener(Context context, String controlId) {
		this.context = context;
		this.controlId = controlId;
	}

	private void startIntent() {
		Intent chooseFile;
		Intent intent;
		chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
		chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
		chooseFile.setType("image/*");
		SBundle bundle = new SBundle(controlId);
		bundle.getBundle().putString("activityResultType", "cloudOption");
		int requestCode = ActivityResultBus.getInstance().generateRequestCode(bundle);
		// The context must be an Activity, or this cast throws.
		Activity activity = (Activity) context;
		intent = Intent.createChooser(chooseFile, "");
		// If no app can handle the chooser, the launch is replaced by a log entry and a long
		// toast.
		if(intent.resolveActivity(context.getPackageManager()) != null) {
			activity.startActivityForResult(intent, requestCode);
		} else {
			Timber.e("No image sources found on device");
			Toast.makeText(context, "No image sources found on device", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void execute() {
		WriteExternalStoragePermissionHelper.checkPermission(context, () -> startIntent());
	}

	@Override
	public String getTitle() {
		//noinspection SpellCheckingInspection
		return "From cloud storage";
	}
}
