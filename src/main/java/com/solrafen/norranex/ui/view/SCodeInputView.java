/*
 * Runs a form control that captures a QR code or barcode by launching a scanner, and keeps the
 * result as an SCodeValue with an image path. A click shows the current result in a dialog, or
 * starts the scanner through the inherited button-click listener when there is none. The scan
 * comes back through onActivityResult, is handed to EncodeCodeHelper on a background task, and
 * returns through onSuccess or onError. onSuccess shows the new result in the same dialog, and
 * only that dialog's OK button stores it with setValue. Errors and null results offer a retry that
 * starts the scanner again.
 */
package com.solrafen.norranex.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norranex.forms.R;
import com.solrafen.norranex.asynctask.EncodeCodeHelper;
import com.solrafen.norranex.config.controls.CodeInput;
import com.solrafen.norranex.config.values.SCodeValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.imageloader.GlideApp;
import com.solrafen.norranex.interfaces.AsyncHandler;
import com.solrafen.norranex.ui.view.styled.ImageIconInputView;
import com.solrafen.norranex.utils.Utils;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class SCodeInputView extends ImageIconInputView implements WaitActivityResult, SCanBeCleared, AsyncHandler<SCodeValue> {

    private SCodeValue value;

    public SCodeInputView(Context context) {
        super(context);
    }

    public static SCodeInputView createView(Context context,
                                            CodeInput control) {
        SCodeInputView codeInput = new SCodeInputView(context);
        codeInput.setScaleType(control.getImageScaleType());
        codeInput.setControlId(control.getControlId());
        codeInput.setRequired(control.isRequired());
        // Only the icon differs between QR and barcode controls.
        codeInput.initIconResourceId(control.isQRCode() ?
                R.drawable.ic_qrcode_scan_black_48dp : R.drawable.ic_barcode_scan_black_48dp);
        return codeInput;
    }

    /**
     * Retry dismisses the dialog and starts the scanner again, while Cancel leaves the current
     * value unchanged. The dialog cannot be closed with back or by tapping outside it.
     */
    private void showRetryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Code scanned incorrectly. Please, try again")
                .setCancelable(false)
                .setPositiveButton(Utils.getLocalString("retryButton", "Retry"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.dismiss();
                        startScanner();
                    }
                })
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void startScanner() {
        if (sButtonClickListener != null) {
            sButtonClickListener.onSButtonClick(this);
        }
    }

    @Override
    public void clear() {
        setValue(SCodeValue.createEmpty());
    }

    @Override
    public SCodeValue getValue() {
        // Returns null before any value has been set, and the clone otherwise.
        return value != null ? value.clone(getControlId()) : null;
    }

    @Override
    public boolean onActivityResult(SBundle bundle) {
        // Results meant for other controls are left to other views by returning false. Once the
        // control id matches, the result is claimed with true for any result code, but only
        // RESULT_OK starts encoding.
        if (getControlId().equals(bundle.getControlId())) {
            Timber.d(bundle.toString());
            switch (bundle.getResultCode()) {
                case Activity.RESULT_OK:
                    // The current value and the scanner's data go to the helper with this view as
                    // handler, so the outcome arrives later in onSuccess or onError.
                    EncodeCodeHelper.encodeFromAsync(getContext(),
                            this,
                            getValue(),
                            bundle.getData(),
                            0,
                            0)
                            .execute();
                    // This runs as soon as the task is started, not after it finishes.
                    notifyUserInputListener();
                    break;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onClickInternal(View v) {
        Utils.hideKeyboard(getContext(), v);
        // The context must be an Activity, because the dialog is built on it.
        showScanDialog(getValue(), (Activity) getContext());
    }

    @Override
    public void onError(Exception error) {
        Timber.e(error);
        showRetryDialog();
    }

    @Override
    public void onSuccess(final SCodeValue value) {
        // A null result is handled the same way as a failed scan.
        if (value != null) {
            showScanDialog(value, (Activity) getContext());
        } else {
            showRetryDialog();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The value's enabled flag follows the view only on a real change of state.
        if (isEnabled() != enabled) {
            super.setEnabled(enabled);
            if (value != null) {
                value.setEnabled(enabled);
            }
        }
    }

    public void setValue(SCodeValue value) {
        this.value = value.clone(getControlId());
        String path = this.value.getPath();
        // The image is hidden when the value is empty or has a blank path; view listeners are
        // notified in both cases.
        if (this.value.isEmpty() || StringUtils.isBlank(path)) {
            hideImage();
        } else {
            showImage(path);
        }
        notifyViewListener(this.value);
    }

    @Override
    public void setValue(SValue value) {
        setValue((SCodeValue) value);
    }

    // Shows the scanned result with rescan/clear/ok actions, or starts the scanner when there is none
    public void showScanDialog(final SCodeValue result,
                               final Activity activity) {
        // With nothing to show, the scanner starts at once instead of a dialog opening.
        if (result == null || result.isEmpty() || StringUtils.isBlank(result.getPath())) {
            startScanner();
        } else {
            final Dialog dialog = new Dialog(activity);
            dialog.setContentView(R.layout.scan_code);
            dialog.setTitle("Scan Result");

            ImageView barcodeImage = dialog.findViewById(R.id.image_view);
            String path = result.getPath();
            // Both Glide caches are skipped, so the image is always read from the path again.
            GlideApp.with(getContext())
                    .load(path)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(barcodeImage);

            TextView contentsTextView = dialog.findViewById(R.id.contents_text_view);
            contentsTextView.setText(result.getTextValue());

            dialog.setCancelable(true);

            // Rescan hides the keyboard, starts the scanner and closes the dialog without changing
            // the stored value.
            dialog.findViewById(R.id.scan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    startScanner();
                    dialog.cancel();
                }
            });
            dialog.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clear stores an empty value, which hides the image and notifies listeners.
                    clear();
                    dialog.cancel();
                }
            });
            dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only OK stores the shown result; cancelling the dialog in any other way
                    // keeps the old value.
                    setValue(result);
                    dialog.cancel();
                }
            });
            dialog.show();
        }
    }

}
