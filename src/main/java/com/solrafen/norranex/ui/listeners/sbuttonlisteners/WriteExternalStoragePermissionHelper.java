/*
 * Requests WRITE_EXTERNAL_STORAGE through the permission dispatcher and runs the given callback
 * only once it is granted. A missing manifest entry shows a toast. A denial for which the platform
 * reports a rationale shows an explanation dialog; any other denial does nothing. The context is
 * cast to both RxPermissionDispatcherActivity and Activity, so callers must pass such an activity.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.norranex.forms.R;
import com.solrafen.norranex.utils.Utils;

import norranex.store2phone.com.permissiondispatcher.PermissionDialog;
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

public abstract class WriteExternalStoragePermissionHelper {

    private static String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    public static void checkPermission(Context context, final Runnable callback) {
        final RxPermissionDispatcherActivity rxDispatcher = ((RxPermissionDispatcherActivity) context);
        new RxPermissionDispatcher(rxDispatcher)
            .requestPermissionResultEach(permission)
            .subscribe(permissionResult -> {
                // Without the manifest entry the request can never succeed, so only a toast is
                // shown and the callback is not run.
                if (!permissionResult.isContainsInManifest()) {
                    Toast.makeText(context, R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
                    return;
                }
                if (permissionResult.isGranted()) {
                    callback.run();
                    return;
                }
                // If the platform reports no rationale, the subscription ends without running the
                // callback or showing anything.
                if (RxPermissionDispatcher.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                    doShowRationale(context);
                }
            });
    }

    private static void doShowRationale(Context context) {
        PermissionDialog.Builder.withContext(context)
            .setMessage("Storage permission is needed for opening file storage")
            .setOpenSettingsButton(Utils.getLocalString("settingsButton", "Settings"))
            .setNegativeButtonText(Utils.getLocalString("cancelButton", "Cancel"))
            .build().showExplanation();
    }

}
