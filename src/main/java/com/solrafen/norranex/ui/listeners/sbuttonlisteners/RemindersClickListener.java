/*
 * Requests the boot-completed and wake-lock permissions before running the inherited
 * SFormButtonClick action. If the request reports them not granted, a toast shows the permissions
 * error and nothing else happens.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.Manifest;
import android.content.Context;
import android.widget.Toast;

import com.norranex.forms.R;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.values.SFormValue;

import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

public class RemindersClickListener extends SFormButtonClick {

    private final Context context;

    public RemindersClickListener(Context context, Control control, SFormValue value) {
        super(control, value);
        this.context = context;
    }

    @Override
    public void execute() {
        // The context must be an RxPermissionDispatcherActivity, because this cast is unchecked.
        new RxPermissionDispatcher((RxPermissionDispatcherActivity)context)
                .request(Manifest.permission.RECEIVE_BOOT_COMPLETED,
                        Manifest.permission.WAKE_LOCK)
                .subscribe(granted -> {
                    if (!granted){
                        Toast
                                .makeText(context,R.string.permissionsErrorMessage,Toast.LENGTH_LONG).show();
                        return;
                    }
                    // super.execute runs inside the subscriber, so the form action starts only
                    // after the grant result arrives.
                    super.execute();
                });
    }
}
