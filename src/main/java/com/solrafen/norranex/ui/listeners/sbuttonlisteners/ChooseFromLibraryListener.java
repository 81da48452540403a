/*
 * Menu action that opens the system image picker for one control. The request code comes from an
 * SBundle that holds the control ID and an activityResultType of "chooseLibraryOption". That lets
 * the result handler tell a library pick apart from other results for the same control. The
 * context must be an Activity.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import com.solrafen.norranex.application.activityresultbus.ActivityResultBus;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.ui.view.SBundle;
import com.solrafen.norranex.utils.Utils;

import timber.log.Timber;

public class ChooseFromLibraryListener implements TitledExecutor {
    private final Context context;
    private final Control control;

    public ChooseFromLibraryListener(Context context, Control control) {
        this.context = context;
        this.control = control;
    }

    @Override
    public void execute() {
        SBundle sBundle = new SBundle(control.getControlId());
        // This type key is what marks the later result as a library pick rather than another
        // action on the same control.
        sBundle.getBundle().putString("activityResultType", "chooseLibraryOption");
        int requestCode = ActivityResultBus.getInstance().generateRequestCode(sBundle);

        Intent intentLibrary = getIntentLibrary();

        Activity activity = (Activity) context;
        // Checking resolveActivity first avoids ActivityNotFoundException; a toast is shown when
        // nothing can handle the intent.
        if (intentLibrary.resolveActivity(context.getPackageManager()) != null) {
            activity.startActivityForResult(intentLibrary, requestCode);
        } else {
            Timber.e("Library not found on device");
            Toast.makeText(context, "Library not found on device", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Protected, so a subclass can return a different picker intent while keeping the request code
     * and launch logic.
     */
    protected Intent getIntentLibrary() {
        Intent intent;
        // MediaStore.ACTION_PICK_IMAGES exists from API 33 (TIRAMISU); older versions fall back to
        // ACTION_PICK filtered to images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
        } else {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
        }
        return intent;
    }

    @Override
    public String getTitle() {
        return Utils.getLocalString("chooseLibraryOption", "Choose from library");
    }
}
