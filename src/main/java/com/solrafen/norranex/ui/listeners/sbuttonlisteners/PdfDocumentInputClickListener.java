/*
 * Supplies the PDF variant of a document upload input: the choose dialog title, a three-item menu
 * of select, edit and clear, and the edit flow. Editing builds a full-screen, editable
 * PdfFormControl and a NorranexButton that wraps it, then registers both in the app config's
 * control map. It copies the current document value into an SPdfFormValue. It then pushes the
 * wrapper form for a DOCUMENT_UPLOAD_PDF_EDIT result, with the parent control id in the bundle.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.ControlType;
import com.solrafen.norranex.config.controls.DocumentUploadInput;
import com.solrafen.norranex.config.controls.PdfFormControl;
import com.solrafen.norranex.config.controls.NorranexButton;
import com.solrafen.norranex.config.controls.NorranexFrame;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SPdfDocumentValue;
import com.solrafen.norranex.config.values.SPdfFormValue;
import com.solrafen.norranex.navigation.NavigationAction;
import com.solrafen.norranex.ui.view.documentinput.DocumentInputViewContract;
import com.solrafen.norranex.ui.view.documentinput.PdfImplementation;
import com.solrafen.norranex.utils.Utils;

import org.apache.commons.lang3.StringUtils;

public class PdfDocumentInputClickListener extends DocumentInputClickListener {

    public PdfDocumentInputClickListener(Context context, DocumentUploadInput documentInputCtrl, DocumentInputViewContract
            inputView) {
        super(context, documentInputCtrl, inputView);
    }

    private void editDocument() {
        // The cast assumes the view's implementation is a PdfImplementation, which supplies the
        // editor and wrapper ids.
        PdfImplementation pdfImplementation = (PdfImplementation) inputView.getImpl();

        PdfFormControl editorFormCtrl = new PdfFormControl();
        String editFormControlId = pdfImplementation.getPdfEditorControlId();
        editorFormCtrl.setControlId(editFormControlId);
        editorFormCtrl.setFrameType(UniversalForm.FrameType.FULLSCREEN_VIEW);
        editorFormCtrl.setControlType(ControlType.FULL_SCREEN);
        editorFormCtrl.setFrame(new NorranexFrame(0.0, 0.0, -1.0, -1.0));
        editorFormCtrl.setControlForEdit(true);
        // The editor takes the show-action flag and the help settings from the upload input.
        editorFormCtrl.setShowDefaultControlAction(input.isShowActionForAddedElements());
        editorFormCtrl.setHelpMessageUrl(input.getHelpMessageUrl());
        editorFormCtrl.setHelpMessageMode(input.getHelpMessageMode());

        // The editor is registered before the wrapper that references it, and both are registered
        // before the push that names the wrapper id.
        GlobalApplication.getInstance().getAppConfig().addControlToControlMap(editorFormCtrl);

        NorranexButton wrapperBt = new NorranexButton();
        wrapperBt.setControlId(pdfImplementation.getPdfEditorWrapperId());
        wrapperBt.setControl(editorFormCtrl);

        GlobalApplication.getInstance().getAppConfig().addControlToControlMap(wrapperBt);

        SPdfDocumentValue documentValue = (SPdfDocumentValue) inputView.getValue();
        SPdfFormValue sPdfFormValue = new SPdfFormValue();
        documentValue.copyTo(sPdfFormValue);
        String formValuePath = sPdfFormValue.getPath();
        Uri uri = Uri.parse(formValuePath);
        if (StringUtils.isEmpty(uri.getScheme())) {
            formValuePath = "file://" + documentValue.getPath();
        }

        // Setting the id after copyTo ties the value to the editor control, whatever id was
        // copied.
        sPdfFormValue.setControlId(editFormControlId);
        sPdfFormValue.setPath(formValuePath);

        SFormValue formValue = new SFormValue(wrapperBt.getControlId());
        formValue.addControlValue(sPdfFormValue);

        Bundle bundle = new Bundle();
        // The bundle carries the upload input's id together with the result action.
        bundle.putString("parentControlId", input.getControlId());
        GlobalApplication.getInstance().getAppFormManager().pushFormForResult(wrapperBt.getControlId(), formValue, NavigationAction.DOCUMENT_UPLOAD_PDF_EDIT, bundle);
    }

    @Override
    protected String getChooseDialogTitle() {
        return "Select where to load PDF from";
    }

    @Override
    protected String[] getDocumentActions() {
        // The order of these labels defines the positions that processDocumentAction handles.
        return new String[]{
                Utils.getLocalString("selectButton", "Select"),
                Utils.getLocalString("editButton", "Edit"),
                Utils.getLocalString("clearButton", "Clear")
        };
    }

    @Override
    void processDocumentAction(int position) {
        switch (position) {
            case 0:
                chooseDocument();
                break;
            case 1:
                editDocument();
                break;
            // Any position other than 0 or 1, including 2 for Clear, clears the input.
            default:
                inputView.clear();
                break;
        }
    }
}
