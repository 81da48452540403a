package com.solrafen.norranex.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solrafen.norranex.config.controls.EmailPhotoButton;
import com.solrafen.norranex.utils.FileUtils;
import com.solrafen.norranex.utils.Utils;

import java.io.File;

/**
 * Button that takes a photo or picks one from the library (its listener offers both) and then
 * opens an e-mail to the control's address, with its subject and the photo attached.
 */
public class EmailPhotoView extends SCustomButtonView implements WaitActivityResult {

    private final EmailPhotoButton button;

    public EmailPhotoView(Context context, EmailPhotoButton control) {
        super(context, control);
        this.button = control;
    }

    @Override
    public boolean onActivityResult(SBundle result) {
        if (!getControlId().equals(result.getControlId())) {
            return false;
        }
        if (result.getResultCode() == null || result.getResultCode() != Activity.RESULT_OK) {
            return true;
        }
        Uri photo = null;
        switch (result.getBundle().getString("activityResultType", "")) {
            case "takePhotoOption":
                String path = result.getBundle().getString("output");
                if (path != null) {
                    photo = FileUtils.convertUriForFileProvider(getContext(), new File(path));
                }
                break;
            case "chooseLibraryOption":
                if (result.getData() != null) {
                    photo = result.getData().getData();
                }
                break;
        }
        if (photo != null) {
            sendEmail(photo);
        }
        return true;
    }

    private void sendEmail(Uri photo) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{button.getEmailAddress()});
        intent.putExtra(Intent.EXTRA_SUBJECT, button.getSubject());
        intent.putExtra(Intent.EXTRA_STREAM, photo);
        // A photo from the camera is one of the app's files, shared through its FileProvider; a
        // library photo is passed on with the read grant this app received for it.
        if (FileUtils.FILE_PROVIDER_AUTHORITY.equals(photo.getAuthority())) {
            FileUtils.grantUriPermissionForFileProvider(getContext(), photo, intent);
        } else {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        getContext().startActivity(Intent.createChooser(intent, Utils.getLocalString("sendEmail", "Send e-mail")));
    }
}
