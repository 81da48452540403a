/*
 * Handles clicks on a video input. With no value, a click goes straight to recording. With a
 * value, it shows a Play, Record, Clear menu. Recording requests CAMERA, then launches system
 * video capture with an optional duration limit and a quality, and registers a bundle holding the
 * control id with the result bus to get the request code. Playing hands the stored path to an
 * external viewer, converting scheme-less file paths into FileProvider URIs. The context is cast
 * to Activity and to RxPermissionDispatcherActivity.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.norranex.forms.R;
import com.solrafen.norranex.application.activityresultbus.ActivityResultBus;
import com.solrafen.norranex.config.controls.VideoInput;
import com.solrafen.norranex.config.values.SFileValueBase;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.ui.view.SBundle;
import com.solrafen.norranex.ui.view.VideoInputViewContract;
import com.solrafen.norranex.utils.FileUtils;
import com.solrafen.norranex.utils.Utils;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

import norranex.store2phone.com.permissiondispatcher.PermissionDialog;
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

public class VideoInputClickListener implements Executor {

    private final Context context;
    private final VideoInput videoInput;
    private final VideoInputViewContract inputView;

    public VideoInputClickListener(Context context, VideoInput videoInput, VideoInputViewContract videoInputView) {
        this.context = context;
        this.videoInput = videoInput;
        this.inputView = videoInputView;
    }

    /**
     * Reached only when CAMERA was denied and the platform still reports that a rationale should
     * be shown.
     */
    private void doShowRationale() {
        PermissionDialog.Builder.withContext(context)
            .setMessage("Camera permission is needed to record video")
            .setOpenSettingsButton(Utils.getLocalString("settingsButton", "Settings"))
            .setNegativeButtonText(Utils.getLocalString("cancelButton", "Cancel"))
            .build().showExplanation();
    }

    private void startIntent() {
            Activity activity = (Activity) this.context;
            String controlId = videoInput.getControlId();
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

            // The limit is set only when the configured maximum is positive; zero or a negative
            // value leaves the capture app's default.
            if (videoInput.getMaxDuration() > 0) {
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, videoInput.getMaxDuration());
            }
            // The quality extra receives the enum's ordinal, so the position of each
            // record-quality constant decides the value the capture app sees.
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, videoInput.getRecordQuality().ordinal());

            // No EXTRA_OUTPUT is set here, and the bundle carries only the control id.
            activity.startActivityForResult(intent, ActivityResultBus.getInstance().generateRequestCode(new SBundle(controlId)));
    }

    private void startPlaying() {
        Activity activity = (Activity) this.context;
        SFileValueBase value = inputView.getValue();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String path = value.getPath();
        Uri uri = Uri.parse(value.getPath());
        // A value without a scheme is treated as a local file path and converted to a content URI
        // with a read grant; values that already have a scheme, such as content URIs, are passed
        // through unchanged.
        if (StringUtils.isEmpty(uri.getScheme())) {
            uri = FileUtils.convertUriForFileProvider(context, new File(path));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "video/*");
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            Timber.e("No video players found on device");
            Toast.makeText(context, "No video players found on device", Toast.LENGTH_LONG).show();
        }
    }

    private void startRecord() {
        final RxPermissionDispatcherActivity rxDispatcher = ((RxPermissionDispatcherActivity) context);

        new RxPermissionDispatcher(rxDispatcher)
            .requestPermissionResultEach(Manifest.permission.CAMERA)
            .subscribe(
                permissionResult -> {
                    // A missing CAMERA manifest entry shows a toast and stops here.
                    if (!permissionResult.isContainsInManifest()) {
                        Toast.makeText(context, R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (permissionResult.isGranted()) {
                        startIntent();
                        return;
                    }
                    // A denial with no rationale reported ends silently, with no recording.
                    if (RxPermissionDispatcher.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CAMERA)) {
                        doShowRationale();
                    }
                }
            );
    }

    protected void edit() {
        String[] items = new String[]{
            Utils.getLocalString("playButton", "Play"),
            Utils.getLocalString("recordButton", "Record"),
            Utils.getLocalString("clearButton", "Clear")
        };

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The indices follow the order of the items array, so reordering the labels means
                // reordering these cases.
                switch (item) {
                    case 0:
                        startPlaying();
                        break;
                    case 1:
                        startRecord();
                        break;
                    case 2:
                        inputView.clear();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(items, onClickListener)
                .setCancelable(true)
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void execute() {
        SValue inputValue = inputView.getValue();
        // A null or empty value skips the menu, since there is nothing to play or clear.
        if (inputValue == null || inputValue.isEmpty()) {
            startRecord();
        } else {
            edit();
        }
    }

}
