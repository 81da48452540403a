/*
 * Offers a "take a photo" action that, once camera permission is granted, launches the system
 * image-capture activity and has it write to a new file in the app's photo storage. execute()
 * requests CAMERA through the permission dispatcher. A grant leads to startIntent, which creates a
 * bundle keyed by the control id, has getIntentPhoto fill it with the result type and output path,
 * and passes it to the result bus to obtain the request code. The hosting context is cast to both
 * Activity and RxPermissionDispatcherActivity, so it must be both.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.norranex.forms.R;
import com.solrafen.norranex.application.activityresultbus.ActivityResultBus;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.storage.InternalStorageProvider;
import com.solrafen.norranex.ui.view.SBundle;
import com.solrafen.norranex.utils.FileUtils;
import com.solrafen.norranex.utils.Utils;

import java.io.File;

import norranex.store2phone.com.permissiondispatcher.PermissionDialog;
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

public class TakePhotoListener implements TitledExecutor {

    private final Context context;
    private final Control control;

    public TakePhotoListener(Context context, Control control) {
        this.context = context;
        this.control = control;
    }

    /**
     * Reached only when CAMERA was denied and the platform still reports that a rationale should
     * be shown; the dialog offers a way to open settings or cancel.
     */
    private void doShowRationale() {
        PermissionDialog.Builder.withContext(context)
            .setMessage("Camera permission is needed for completing photo")
            .setOpenSettingsButton(Utils.getLocalString("settingsButton", "Settings"))
            .setNegativeButtonText(Utils.getLocalString("cancelButton", "Cancel"))
            .build().showExplanation();
    }

    private void startIntent() {
            SBundle bundle = new SBundle(this.control.getControlId());
            // getIntentPhoto adds entries to this bundle, so it has to run before
            // generateRequestCode; the bus then receives a bundle that already carries the result
            // type and output path.
            Intent intentPhoto = getIntentPhoto(bundle);

            int requestCode = ActivityResultBus.getInstance().generateRequestCode(bundle);
            ((Activity) context).startActivityForResult(intentPhoto, requestCode);
    }

    @Override
    public void execute() {
        final RxPermissionDispatcherActivity rxDispatcher = ((RxPermissionDispatcherActivity) context);

        new RxPermissionDispatcher(rxDispatcher)
            .requestPermissionResultEach(Manifest.permission.CAMERA)
            .subscribe(
                permissionResult -> {
                    // If CAMERA is not declared in the manifest, only a toast is shown and capture
                    // never starts.
                    if (!permissionResult.isContainsInManifest()) {
                        Toast.makeText(context, R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (permissionResult.isGranted()) {
                        startIntent();
                        return;
                    }
                    // A denial for which the platform reports no rationale (for example after
                    // "don't ask again") ends here silently.
                    if (RxPermissionDispatcher.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CAMERA)) {
                        doShowRationale();
                    }
                }
            );
    }

    @Override
    public String getTitle() {
        return Utils.getLocalString("takePhotoOption", "Take a Photo");
    }

    protected Intent getIntentPhoto(SBundle bundle) {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The name is the current time in milliseconds plus ".jpg", so a clock reading of 1234
        // gives "1234.jpg".
        File tempFile = InternalStorageProvider.getInstance().getAppStorage().photos().newFile(
            Long.toString(System.currentTimeMillis()) + ".jpg"
        );
        // The capture app gets a FileProvider content URI for the file rather than its raw path,
        // and the grant below lets it write there.
        Uri outputUri = FileUtils.convertUriForFileProvider(context, tempFile);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

        bundle.getBundle().putString("activityResultType", "takePhotoOption");
        // The absolute path goes into the bundle, so whoever handles the result can find the file
        // the camera wrote.
        bundle.getBundle().putString("output", tempFile.getAbsolutePath());
        FileUtils.grantUriPermissionForFileProvider(context, outputUri, captureIntent);
        return captureIntent;
    }
}
