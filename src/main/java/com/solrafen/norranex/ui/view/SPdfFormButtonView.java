/*
 * Handles a button that takes a file picked in another app and opens it as a PDF form.
 * onActivityResult accepts only results addressed to this control. For an OK result tagged
 * chooseFromAnotherApp that carries a Uri, it starts a task that resolves the content to a file
 * path. When that task finishes, navigateToForm pushes a new form whose PDF value holds that path.
 * A return of true means the result was consumed.
 */
package com.solrafen.norranex.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.PdfFormControl;
import com.solrafen.norranex.config.controls.NorranexButton;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SPdfFormValue;
import com.solrafen.norranex.navigation.NavigationAction;
import com.solrafen.norranex.utils.ResolveFileContentTask;
import com.solrafen.norranex.utils.Utils;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class SPdfFormButtonView extends SCustomButtonView implements WaitActivityResult {
    public SPdfFormButtonView(Context context, Control control) {
        super(context, control);
    }

    @Override
    public boolean onActivityResult(SBundle result) {
        // Results meant for other controls return false so that other views can handle them.
        if (!result.getControlId().equals(getControlId())) {
            return false;
        }
        try {
            // Other result codes or result types fall through to the final false.
            if (result.getResultCode() == Activity.RESULT_OK && "chooseFromAnotherApp".equals(result.getBundle().getString("activityResultType"))) {
                Uri uri = result.getData().getData();
                // A missing Uri shows a localized error toast and leaves the result unconsumed.
                if (uri == null) {
                    Timber.e("onActivityResult returned Uri is null");
                    Toast.makeText(getContext(), Utils.getLocalString("error", "Unknown error"), Toast.LENGTH_SHORT).show();
                    return false;
                }
                // Passes the whole Intent, and openForm reads its data again as the input of the
                // task.
                openForm(result.getData());
                return true;
            }
        } catch (Exception e) {
            Timber.e(e);
            return true;
        }
        return false;
    }

    private void openForm(Intent intent) {
        new ResolveFileContentTask(getContext()) {
            @Override
            protected void onPostExecute(String filePath) {
                super.onPostExecute(filePath);
                // Navigation waits until the task has produced a file path, and runs after the
                // superclass's completion handling.
                navigateToForm(filePath);

            }
        }.execute(intent.getData());
    }

    private void navigateToForm(String filePath) {
        // The PDF value targets the control id of the button returned by getPdfControl, while the
        // form is pushed under this view's id.
        NorranexButton norranexButton = PdfFormControl.getPdfControl(getControl());
        SPdfFormValue value = new SPdfFormValue();
        value.setControlId(norranexButton.getControlId());
        value.setPath(StringUtils.isEmpty(Uri.parse(filePath).getScheme()) ? "file://" + filePath : filePath);
        SFormValue sFormValue = new SFormValue(getControlId());
        sFormValue.addControlValue(value);
        Bundle resultBundle = new Bundle();
        // The result bundle records this view as the parent of the pushed form.
        resultBundle.putString("parentControlId", getControlId());
        GlobalApplication.getInstance().getAppFormManager().pushForm(getControlId(), sFormValue, NavigationAction.DEFAULT, resultBundle);
    }
}
