/*
 * Starts a barcode or QR scanner for a code input control once camera and vibrate permissions are
 * granted. execute goes straight to startScanner, which asks RxPermissionDispatcher for a
 * permission report. Only a full grant leads to startIntent, which builds the scanner intent from
 * the control's camera and mode flags. It launches that intent under a request code from
 * ActivityResultBus keyed by the control id. A permission missing from the manifest shows an error
 * toast, and a denial shows a rationale dialog only when the platform says one is due.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.norranex.forms.R;
import com.solrafen.norranex.application.activityresultbus.ActivityResultBus;
import com.solrafen.norranex.config.controls.CodeInput;
import com.solrafen.norranex.scanner.ScannerIntentBuilder;
import com.solrafen.norranex.ui.view.SBundle;
import com.solrafen.norranex.utils.Utils;

import norranex.store2phone.com.permissiondispatcher.PermissionDialog;
import norranex.store2phone.com.permissiondispatcher.PermissionsReport;
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

public class CodeInputClickListener implements Executor {
	private final Context context;
	private final CodeInput codeInput;

	public CodeInputClickListener(Context context, CodeInput codeInput) {
		this.context = context;
		this.codeInput = codeInput;
	}

	private void doShowRationale() {
		PermissionDialog.Builder.withContext(context)
				.setMessage("Camera permission is needed to use the scanner")
				.setOpenSettingsButton(Utils.getLocalString("settingsButton", "Settings"))
				.setNegativeButtonText(Utils.getLocalString("cancelButton", "Cancel"))
				.build()
				.showExplanation();
	}

	private void startIntent() {
		ScannerIntentBuilder builder = new ScannerIntentBuilder(context);
		if(codeInput.isUseFrontCamera()) {
			builder.useFrontCamera();
		}
		if(codeInput.isQRCode()) {
			builder.qrMode();
		} else {
			builder.barMode();
		}
		Intent intent = builder.build();
		// The builder may return null, so both a null intent and an intent no app can resolve fall
		// to the error branch.
		if(intent != null && intent.resolveActivity(context.getPackageManager()) != null) {
			SBundle bundle = new SBundle(codeInput.getControlId());
			int requestCode = ActivityResultBus.getInstance().generateRequestCode(bundle);
			((Activity) context).startActivityForResult(intent, requestCode);
		} else {
			Timber.e("No scanners found on device");
            Toast.makeText(context, "No scanners found on device", Toast.LENGTH_SHORT).show();
        }
	}

	private void startScanner() {
		// The context must be an RxPermissionDispatcherActivity; the report arrives asynchronously
		// in the subscribe callback.
		new RxPermissionDispatcher((RxPermissionDispatcherActivity) context)
				.requestReport(Manifest.permission.CAMERA, Manifest.permission.VIBRATE)
				.subscribe(item -> {
					PermissionsReport rep = item;
					if(!rep.isAllPermissionsContainsInManifest()) {
						Toast.makeText(context, R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
					} else if(rep.isAllPermissionsGranted()) {
						startIntent();
					} else if(RxPermissionDispatcher.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CAMERA)) {
						doShowRationale();
					}
				});
	}

	@Override
	public void execute() {
		startScanner();
	}
}
