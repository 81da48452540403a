/*
 * A form control that lets the user pick a document and shows either its preview image or an icon.
 * A click is passed to the button listener, and the picker result returns through
 * onActivityResult. The result's Uri is resolved to a local file and handed to the Implementation
 * chosen in init, which calls back into setFile. setFile enforces the size limit and builds the
 * value, and setValue stores it, refreshes the image or icon and notifies listeners.
 */
package com.solrafen.norranex.ui.view.documentinput;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.norranex.forms.R;
import com.solrafen.norranex.config.controls.DocumentUploadInput;
import com.solrafen.norranex.config.values.SDocumentValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.ui.view.SBundle;
import com.solrafen.norranex.ui.view.WaitActivityResult;
import com.solrafen.norranex.ui.view.styled.ImageIconInputView;
import com.solrafen.norranex.utils.ResolveFileContentTask;
import com.solrafen.norranex.utils.Utils;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * File-picking form control. Per-type behaviour lives in impl, chosen once in init from the
 * control's document type.
 */
public class SDocumentInputView extends ImageIconInputView implements WaitActivityResult, DocumentInputViewContract {

    private DocumentUploadInput input;
    /**
     * Always the object produced by clone in setValue, never the caller's argument.
     */
    private SDocumentValue value;
    private Implementation impl;

    public SDocumentInputView(Context context) {
        super(context);
    }

    private boolean checkMaxFileSize(File f) {
        // The limit is 1024 × 1024 × 130 = 136,314,880 bytes; a file of exactly that size is
        // accepted.
        return f.length() <= 1024 * 1024 * 130;
    }

    public static SDocumentInputView createView(Context context, DocumentUploadInput control) {
        SDocumentInputView view = new SDocumentInputView(context);
        view.setControlId(control.getControlId());
        view.setRequired(control.isRequired());
        view.setScaleType(control.getImageScaleType());
        // input must be assigned before init, because init reads its document type to choose impl.
        view.input = control;
        view.init();
        return view;
    }

    private void init() {
        // Only the PDF type gets PDF handling; every other type falls back to the any-file
        // implementation.
        if (input.getDocumentType() == DocumentUploadInput.DocumentType.PDF) {
            impl = new PdfImplementation(input, this);
        } else {
            impl = new AnyDocumentImplementation(input, this);
        }
        initIconResourceId(getEmptyDrawableRes());
        setOnClickListener(this);
    }

    @Override
    public void clear() {
        // impl clears its own state first (for PDFs, the saved editor record). Then an empty value
        // of the matching type is shown.
        impl.clear();
        setValue(impl.createEmptyValue());
    }

    public int getEmptyDrawableRes() {
        return R.drawable.ic_input_attachment;
    }

    @Override
    public Implementation getImpl() {
        return impl;
    }

    @Override
    public SDocumentValue getValue() {
        return value;
    }

    @Override
    public boolean onActivityResult(SBundle bundle) {
        // Results meant for other controls are ignored and return false.
        if (!bundle.getControlId().equals(getControlId())) {
            return false;
        }
        // A result for this control that is not RESULT_OK, such as a cancelled picker, changes
        // nothing but still counts as handled.
        if (bundle.getResultCode() == Activity.RESULT_OK) {
            Uri uri = bundle.getData().getData();
            if (uri == null) {
                Timber.e("onActivityResult returned Uri is null");
                Toast.makeText(getContext(), Utils.getLocalString("error", "Unknown error"), Toast.LENGTH_SHORT).show();
                return false;
            }
            // The Uri is resolved to a local path by the task. The file then goes through impl,
            // which may reject it before storing.
            ResolveFileContentTask task = new ResolveFileContentTask(getContext()) {
                @Override
                protected void onPostExecute(String filePath) {
                    // The resolved path is used as given, and impl decides whether the file is
                    // accepted.
                    File f = new File(filePath);
                    impl.setResultFile(f);
                }
            };
            task.execute(uri);
        }
        return true;
    }

    @Override
    protected void onClickInternal(View v) {
        if (sButtonClickListener != null) {
            sButtonClickListener.onSButtonClick(this);
        }
    }

    @Override
    public void setFile(File file) {
        String message;
        if (checkMaxFileSize(file)) {
            // The empty value from impl gives the value its concrete type, which is then filled
            // with this control's id, the path and an optional preview.
            SDocumentValue fileValue = impl.createEmptyValue();
            fileValue.setControlId(getControlId());
            fileValue.setPath(file.getAbsolutePath());
            String previewPath = impl.getThumbnailPath(file);
            if (previewPath != null) {
                fileValue.setPreviewPath(previewPath);
            }
            fileValue.setEmpty(false);
            setValue(fileValue);
            message = Utils.getLocalString("successDocumentUpload", "Your file was successfully uploaded");
        } else {
            // An oversized file leaves the current value untouched and only shows this message.
            message = "The file is too large. Maximum 130 MB available";
        }
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void setValue(SDocumentValue value) {
        // The value is cloned under this control's id, so a value built for another control takes
        // this control's id.
        this.value = value.clone(getControlId());
        String previewPath = this.value.getPreviewPath();
        // A non-blank preview path shows the image; otherwise the icon is the empty attachment
        // icon or impl's type icon, depending on whether the value is empty.
        if (StringUtils.isNotBlank(previewPath)) {
            showImage(previewPath);
        } else {
            boolean empty = this.value.isEmpty();
            hideImage();
            setIconResourceId(empty ? getEmptyDrawableRes() : impl.getIconRes());
        }
        notifyViewListener(this.value);
    }

    @Override
    public void setValue(SValue value) {
        // Any value that is not an SDocumentValue fails this cast with a ClassCastException.
        setValue((SDocumentValue) value);
    }

}
