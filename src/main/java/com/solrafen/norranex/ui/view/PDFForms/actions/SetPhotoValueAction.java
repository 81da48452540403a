/*
 * Fills a PDF form field with a photo from the device camera app. Each instance reserves one
 * target JPEG in the app's pictures storage when it is built. run() requests the CAMERA permission
 * and, only when it is granted, launches ACTION_IMAGE_CAPTURE with a FileProvider URI for that
 * file. The launch uses a request code from ActivityResultBus for a bundle holding the file URI,
 * the "photo" result type and the field id. setExternalValue takes a path string, passes it
 * through coverNotUploadedLink for the link type, then prepares the image and reports it through
 * notifyValueChanged.
 */
package com.solrafen.norranex.ui.view.PDFForms.actions;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.norranex.forms.R;
import com.solrafen.norranex.application.activityresultbus.ActivityResultBus;
import com.solrafen.norranex.storage.InternalStorageProvider;
import com.solrafen.norranex.ui.view.PDFForms.PdfField;
import com.solrafen.norranex.ui.view.PDFForms.PdfViewer;
import com.solrafen.norranex.ui.view.SBundle;
import com.solrafen.norranex.utils.FileUtils;
import com.solrafen.norranex.utils.Utils;

import java.io.File;

import norranex.store2phone.com.permissiondispatcher.PermissionDialog;
import norranex.store2phone.com.permissiondispatcher.PermissionResult;
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

public class SetPhotoValueAction extends SetValueFromActivityAction {
    /**
     * Type codes: any value other than LINK_TYPE gets the camera icon, and in setExternalValue any
     * value other than LINK_TYPE leaves the path unchanged.
     */
    public static final int LINK_TYPE = 0;
    public static final int PHOTO_TYPE = 1;
    /**
     * Fixed for the instance, so every capture started by the same action writes to this one file.
     */
    private final File resultFile;
    private int type;

    public SetPhotoValueAction(Context context, String parentId, String parentControlId, PdfField itemOptions, int type) {
        super(context, parentControlId, itemOptions, parentId);
        this.type = type;
        // The name is the parent control id plus the current millisecond time, so control "c7" at
        // 12345 ms gives "c7_12345.jpg".
        resultFile = InternalStorageProvider.getInstance().getAppStorage().pictures()
                .newFile(getParentControlId() +"_"+ System.currentTimeMillis() + ".jpg");
    }

    @Override
    public int getIcon() {
        return type == LINK_TYPE ? R.drawable.photo_link : R.drawable.camera;
    }

    public File getResultFile() {
        return resultFile;
    }

    @Override
    public void run() {
        super.run();
        startPhotoActivity();
    }

    @Override
    public void setExternalValue(Object object) {
        // Any failure here, whether the cast, the link conversion or prepareImage, is only logged,
        // and no value is sent.
        try {
            String path = (String) object;
            switch (type) {
                case LINK_TYPE:
                    path = PdfViewer.coverNotUploadedLink(path);
                    break;
                case PHOTO_TYPE:
                    break;
            }
            notifyValueChanged(PdfViewer.prepareImage(path, getContext()));
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private void startIntent() {
        SBundle bundle = new SBundle(getParentControlId());
        int requestCode = ActivityResultBus.getInstance().generateRequestCode(bundle);
        Intent shootPhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        shootPhotoIntent.putExtra("fieldId", getItemOptions().fieldId);

        Uri uriForFile = FileUtils.convertUriForFileProvider(getContext(), getResultFile());
        shootPhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
        FileUtils.grantUriPermissionForFileProvider(getContext(), uriForFile, shootPhotoIntent);
        bundle.getBundle().putString("output", Uri.fromFile(getResultFile()).toString());
        bundle.getBundle().putString("activityResultType", "photo");
        bundle.getBundle().putInt("fieldId", getItemOptions().fieldId);
        getActivityStarter().startActivityForResult(shootPhotoIntent, requestCode);
    }

    @SuppressLint("CheckResult")
    private void startPhotoActivity() {
        // The context must be an RxPermissionDispatcherActivity here, and an Activity in the
        // rationale check, or the cast throws.
        new RxPermissionDispatcher((RxPermissionDispatcherActivity) getContext())
                .requestPermissionResultEach(Manifest.permission.CAMERA)
                .subscribe(given -> {
                    PermissionResult permissionResult = (PermissionResult) given;
                    // If CAMERA is not declared in the manifest, a toast is shown and the
                    // permission result is not examined further.
                    if (!permissionResult.isContainsInManifest()) {
                        Toast.makeText(getContext(), R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // A grant starts the camera; a denial that warrants a rationale shows the
                    // dialog; any other denial does nothing.
                    if (permissionResult.isGranted()) {
                        startIntent();
                    } else if (RxPermissionDispatcher.shouldShowRequestPermissionRationale((Activity) getContext(), Manifest.permission.CAMERA)) {
                        doShowRationale();
                    }
                });
    }

    private void doShowRationale() {
        // The message is fixed English text, while the button labels are looked up through
        // Utils.getLocalString with "Settings" and "Cancel" as fallbacks.
        PermissionDialog.Builder.withContext(getContext())
                .setMessage("Camera permission is needed to use the scanner")
                .setOpenSettingsButton(Utils.getLocalString("settingsButton", "Settings"))
                .setNegativeButtonText(Utils.getLocalString("cancelButton", "Cancel"))
                .build()
                .showExplanation();
    }
}
