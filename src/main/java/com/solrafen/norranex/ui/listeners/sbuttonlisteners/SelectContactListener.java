/*
 * Lets the user pick a phone contact for a control. execute requests the READ_CONTACTS permission,
 * and the result decides whether the contact picker starts, an explanation dialog with a settings
 * button appears, or an error toast is shown. The picker's result is routed back through
 * ActivityResultBus using a request code registered for the control id.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.norranex.forms.R;
import com.solrafen.norranex.application.activityresultbus.ActivityResultBus;
import com.solrafen.norranex.ui.view.SBundle;
import com.solrafen.norranex.utils.Utils;

import norranex.store2phone.com.permissiondispatcher.PermissionDialog;
import norranex.store2phone.com.permissiondispatcher.PermissionResult;
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

public class SelectContactListener implements Executor {

    private String controlId;
    private Context context;

    public SelectContactListener(Context context, String controlId) {
        this.controlId = controlId;
        this.context = context;
    }

    private void doShowRationale() {
        PermissionDialog.Builder
                .withContext(context)
                .setMessage("Contacts permission is needed to reed the contact")
                .setOpenSettingsButton(Utils.getLocalString("settingsButton", "Settings"))
                .setNegativeButtonText(Utils.getLocalString("cancelButton", "Cancel"))
                .build()
                .showExplanation();
    }

    /**
     * Cases in order: a permission missing from the manifest shows a toast; granted starts the
     * picker; denied with a rationale due shows the explanation; a denial without a rationale does
     * nothing.
     */
    private void onPermissionResult(PermissionResult permissionResult) {
        if (!permissionResult.isContainsInManifest()) {
            Toast.makeText(context, R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
        } else if (permissionResult.isGranted()) {
            startIntent();
        } else if (RxPermissionDispatcher.shouldShowRequestPermissionRationale((Activity) context, "android.permission.READ_CONTACTS")) {
            doShowRationale();
        }
    }

    private void startIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

        SBundle bundle = new SBundle(controlId);
        // The SBundle holding the control id is registered to get the request code, so the
        // returned contact can be matched to this control.
        int requestCode = ActivityResultBus.getInstance().generateRequestCode(bundle);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    public void execute() {
        // The context must be a RxPermissionDispatcherActivity; the subscription is not kept, and
        // each permission result is handled as it arrives.
        new RxPermissionDispatcher((RxPermissionDispatcherActivity) context)
                .requestPermissionResultEach("android.permission.READ_CONTACTS")
                .subscribe(permissionResult -> onPermissionResult(permissionResult));
    }
}
