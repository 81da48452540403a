/*
 * Shows a PDF in the upper two thirds of the view and a list of its fields in the lower third, and
 * keeps the field values in an SPdfFormValue. setValue works on a clone of the incoming value,
 * keeps the first value ever given as the initial state, and hands the clone to showValue, which
 * fills the adapter and loads the document from its path. A tap on a field either changes it at
 * once or starts an action that opens another activity. That action waits in pendingAction until
 * onActivityResult passes it the result on a new thread, and its onValueChanged callback is posted
 * back to the view. Every change passes through setFieldValue, which marks user input and notifies
 * the listener.
 */
package com.solrafen.norranex.ui.view.PDFForms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.solrafen.norranex.config.values.SLocationValue;
import com.solrafen.norranex.config.values.SPdfFormValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.ui.view.PDFForms.actions.SetMapValueAction;
import com.solrafen.norranex.ui.view.PDFForms.actions.SetPhotoValueAction;
import com.solrafen.norranex.ui.view.PDFForms.actions.SetValueFromActivityAction;
import com.solrafen.norranex.ui.view.SBundle;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.ui.view.WaitActivityResult;
import com.solrafen.norranex.utils.Utils;
import com.solrafen.norranex.utils.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Fillable PDF form: the document on top, its fields below. A tap on a field fills it: text
 * fields through a text dialog, radio buttons by toggling their enable value, picture fields
 * through the camera and location fields through the location picker (the actions in
 * PDFForms.actions). The value is an SPdfFormValue holding the document path and the fields.
 */
public class PdfViewer extends LinearLayout implements SView, WaitActivityResult, SetValueFromActivityAction.Listener {

    /** Largest side, in pixels, of a picture put into a field. */
    private static final int MAX_IMAGE_SIZE = 1024;

    private final PDFView pdfView;
    private final ListView fieldsList;
    private final FieldsAdapter adapter;
    private String controlId;
    private SPdfFormValue value;
    /**
     * Clone of the first value given to setValue; later setValue calls do not replace it. clear
     * and reset show fresh clones of it, so the stored copy itself is never edited.
     */
    private SPdfFormValue initialValue;
    /**
     * Only one action is held at a time, so starting a second one before the first gets its result
     * replaces the first.
     */
    private SetValueFromActivityAction pendingAction;
    /**
     * Starts as DUMMY, so the listener reference is never null, even before setSViewListener is
     * called.
     */
    private SViewListener sViewListener = SViewListener.DUMMY;
    /**
     * Set by setFieldValue, and reset by showValue and clear.
     */
    private boolean userInput;

    public PdfViewer(Context context, String controlId) {
        super(context);
        this.controlId = controlId;
        setOrientation(VERTICAL);
        pdfView = new PDFView(context, null);
        // Zero height with weights 2 and 1 splits the height between document and list in a ratio
        // of 2 to 1.
        addView(pdfView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 2));
        fieldsList = new ListView(context);
        adapter = new FieldsAdapter(context);
        fieldsList.setAdapter(adapter);
        fieldsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onFieldClick(adapter.getItem(position));
            }
        });
        addView(fieldsList, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * Marks a path as a local file still to be uploaded on submit ("%%path%%"); PrepareUploadFilesTask
     * uploads it and puts the link in its place.
     */
    public static String coverNotUploadedLink(String path) {
        return "%%" + path + "%%";
    }

    /**
     * Scales the picture at path (or inside a "%%path%%" link) down so its larger side is at most
     * MAX_IMAGE_SIZE and writes it back in place. Returns path as given.
     */
    public static String prepareImage(String path, Context context) throws IOException {
        String filePath = path;
        // The length check stops strings such as "%%" or "%%%", where the two markers overlap,
        // from being cut.
        if (filePath.startsWith("%%") && filePath.endsWith("%%") && filePath.length() >= 4) {
            filePath = filePath.substring(2, filePath.length() - 2);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the size is decoded first, so a large picture is not loaded into memory just to
        // measure it.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bounds);
        int largest = Math.max(bounds.outWidth, bounds.outHeight);
        if (largest > MAX_IMAGE_SIZE) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The sample size is a power of two greater than (largest - 1) / MAX_IMAGE_SIZE, which
            // keeps the decoded larger side at or below MAX_IMAGE_SIZE. For example, 3000 gives 2,
            // which becomes 4, for a side of 750; 2048 gives 1, which becomes 2, for a side of
            // 1024.
            options.inSampleSize = Integer.highestOneBit((largest - 1) / MAX_IMAGE_SIZE) << 1;
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            // If decoding fails, the file is left as it was.
            if (bitmap != null) {
                // The scaled picture overwrites the source file as JPEG, whatever its format was
                // before.
                saveBitmapToFile(bitmap, filePath);
                bitmap.recycle();
            }
        }
        // The argument is returned unchanged, including any %% markers, so the caller keeps the
        // upload marker.
        return path;
    }

    /**
     * Writes the bitmap as JPEG to path and returns path.
     */
    public static String saveBitmapToFile(Bitmap bitmap, String path) throws IOException {
        OutputStream out = new FileOutputStream(new File(path));
        try {
            // JPEG quality is 90. The finally block closes the stream even when compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return path;
    }

    private void onFieldClick(final PdfField field) {
        // A tap does nothing while the view is disabled or when the field has no type.
        if (field.itemType == null || !isEnabled()) {
            return;
        }
        switch (field.itemType) {
            case TEXT:
                showTextDialog(field);
                break;
            case RADIO:
                // A field that holds its enable value becomes "", and any other field takes the
                // enable value. For example, with enableValue "Yes", null becomes "Yes" and "Yes"
                // becomes "". A null enableValue sets null.
                setFieldValue(field, field.enableValue != null && field.enableValue.equals(field.value) ? "" : field.enableValue);
                break;
            case TEXT_IMAGE:
                startAction(new SetPhotoValueAction(getContext(), controlId, controlId, field, SetPhotoValueAction.LINK_TYPE));
                break;
            case SIGNATURE:
            case IMAGE:
                startAction(new SetPhotoValueAction(getContext(), controlId, controlId, field, SetPhotoValueAction.PHOTO_TYPE));
                break;
            case MAP_IMAGE:
                startAction(new SetMapValueAction(getContext(), controlId, controlId, field, SetMapValueAction.MAP_IMAGE));
                break;
            case TEXT_LOCATION:
                startAction(new SetMapValueAction(getContext(), controlId, controlId, field, SetMapValueAction.MAP_ADDRESS));
                break;
            // Static text fields cannot be edited.
            case STATIC_TEXT:
            default:
                break;
        }
    }

    private void startAction(SetValueFromActivityAction action) {
        // The listener is set before run because the action reports back through it, and only
        // onActionStarted records the pending action.
        action.setListener(this);
        action.run();
    }

    private void showTextDialog(final PdfField field) {
        final EditText editText = new EditText(getContext());
        // The dialog opens with the current value. Cancel leaves the field untouched.
        editText.setText(field.value);
        new AlertDialog.Builder(getContext())
                .setTitle(field.name)
                .setView(editText)
                .setPositiveButton(Utils.getLocalString("doneButton", "Done"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setFieldValue(field, editText.getText().toString());
                    }
                })
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), null)
                .show();
    }

    /**
     * Writes into the PdfField object that the adapter row shows, so notifyDataSetChanged redraws
     * the new text. value is not null here, because rows exist only after showValue has set it.
     */
    private void setFieldValue(PdfField field, String newValue) {
        field.value = newValue;
        userInput = true;
        value.setEmpty(false);
        adapter.notifyDataSetChanged();
        // The listener receives the whole form value, and only when it says it wants to.
        if (sViewListener.wantReceive()) {
            sViewListener.onValueChanged(value);
        }
    }

    @Override
    public void onActionStarted(SetValueFromActivityAction action) {
        pendingAction = action;
    }

    @Override
    public void onValueChanged(final SetValueFromActivityAction action, final String newValue) {
        // Posted because actions are run on the background thread started in onActivityResult,
        // while the adapter and the listener are used from the view's thread.
        post(new Runnable() {
            @Override
            public void run() {
                setFieldValue(action.getItemOptions(), newValue);
            }
        });
    }

    @Override
    public boolean onActivityResult(SBundle result) {
        // Returns false for a result meant for another control.
        if (!controlId.equals(result.getControlId())) {
            return false;
        }
        final SetValueFromActivityAction action = pendingAction;
        // The action is cleared before the checks, so a cancelled or failed result also drops it
        // and a later result cannot reach it.
        pendingAction = null;
        if (action == null || result.getResultCode() == null || result.getResultCode() != Activity.RESULT_OK) {
            return true;
        }
        final Object external;
        if ("photo".equals(result.getBundle().getString("activityResultType"))) {
            // A photo result is read from the "output" URI in the result bundle, and only its path
            // part is passed on.
            external = Uri.parse(result.getBundle().getString("output")).getPath();
        } else if ("map".equals(result.getBundle().getString("activityResultType")) && result.getData() != null
                && result.getData().getExtras() != null) {
            Bundle data = result.getData().getExtras();
            // Bundle.getDouble returns 0.0 for a missing key, so a result without coordinates
            // gives a location at 0, 0.
            SLocationValue location = new SLocationValue(data.getDouble("latitude"), data.getDouble("longitude"), data.getString("address"));
            location.setPath(data.getString("file"));
            external = location;
        } else {
            // Any other result type is taken as handled, but no field changes.
            return true;
        }
        // The map image action waits for the picture to load, so actions run off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                action.setExternalValue(external);
            }
        }).start();
        return true;
    }

    /**
     * Whether the user filled a field since the value was set.
     */
    public boolean hasUserInput() {
        return userInput;
    }

    /**
     * Empties every field. After a submission the document goes back to the state it was first
     * shown in.
     */
    public void clear(boolean afterSubmission) {
        // After a submission, a fresh clone of the initial value is shown, which also resets
        // userInput.
        if (afterSubmission && initialValue != null) {
            showValue(initialValue.clone(controlId));
            return;
        }
        if (value != null && value.getPdfFormFields() != null) {
            for (PdfField field : value.getPdfFormFields()) {
                // Static text fields keep their values; every other field is set to null.
                if (field.itemType != FieldType.STATIC_TEXT) {
                    field.value = null;
                }
            }
            adapter.notifyDataSetChanged();
        }
        // userInput is reset even when there are no fields to clear.
        userInput = false;
    }

    /**
     * Shows the document again; with loadInitialState the fields go back to the values they were
     * first shown with.
     */
    public void reset(boolean loadInitialState) {
        if (loadInitialState && initialValue != null) {
            // A clone is shown so that later edits do not change initialValue.
            showValue(initialValue.clone(controlId));
        } else if (value != null) {
            // Shows the current value again: the field values stay, but userInput goes back to
            // false.
            showValue(value);
        }
    }

    private void showValue(SPdfFormValue newValue) {
        this.value = newValue;
        userInput = false;
        List<PdfField> fields = new ArrayList<>();
        if (newValue.getPdfFormFields() != null) {
            // The fields are copied into a new list, and a null field list gives an empty one.
            fields.addAll(newValue.getPdfFormFields());
        }
        adapter.setFields(fields);
        String path = newValue.getPath();
        if (!TextUtils.isEmpty(path)) {
            Uri uri = Uri.parse(path);
            File file = new File(uri.getScheme() == null ? path : uri.getPath());
            if (file.exists()) {
                pdfView.fromFile(file).load();
            } else {
                // A missing file is only logged; the field list has already been filled.
                Timber.w("PDF document not found: %s", path);
            }
        }
    }

    @Override
    public void setSViewListener(SViewListener viewListener) {
        this.sViewListener = viewListener;
    }

    @Override
    public SPdfFormValue getValue() {
        return value;
    }

    @Override
    public void setValue(SValue value) {
        // The view works on a clone made under its own control id.
        SPdfFormValue pdfValue = (SPdfFormValue) value.clone(controlId);
        if (initialValue == null) {
            // Only the first value given is kept as the initial state.
            initialValue = pdfValue.clone(controlId);
        }
        showValue(pdfValue);
    }

    @Override
    public void setViewEnabled(boolean isEnabled) {
        setEnabled(isEnabled);
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    /**
     * One row per field: its name and what it holds.
     */
    private static class FieldsAdapter extends ArrayAdapter<PdfField> {
        FieldsAdapter(Context context) {
            // The two-line row layout is used, with text1 as the text field ArrayAdapter fills.
            super(context, android.R.layout.simple_list_item_2, android.R.id.text1);
        }

        void setFields(List<PdfField> fields) {
            clear();
            addAll(fields);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView fills text1 from the item's toString, and the next two lines overwrite
            // it with the field's name and value.
            View row = super.getView(position, convertView, parent);
            PdfField field = getItem(position);
            ((TextView) row.findViewById(android.R.id.text1)).setText(field.name);
            ((TextView) row.findViewById(android.R.id.text2)).setText(field.value);
            return row;
        }
    }
}
