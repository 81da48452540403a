package com.solrafen.norranex.ui.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.solrafen.norranex.config.controls.FileUploadInput;
import com.solrafen.norranex.config.database.DataSourceManager;
import com.solrafen.norranex.config.values.SDataUploadValue;
import com.solrafen.norranex.config.values.SFileTextValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.mapper.SValueAdapter;
import com.solrafen.norranex.interfaces.AsyncHandler;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.utils.ResolveFileContentTask;
import com.solrafen.norranex.utils.Utils;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * The button of a file upload input: the user picks a file (an Excel sheet for XLS inputs), from
 * local storage or from another app, and it is uploaded to the input's data source, whose rows it
 * adds or overwrites. Formula fields of the form fill data source fields of every uploaded row
 * (the value's fields mapping).
 */
public class SDataUploadInputView extends SCustomButtonView implements WaitActivityResult {

    private SDataUploadValue value;

    public SDataUploadInputView(Context context, FileUploadInput control) {
        super(context, control);
    }

    /**
     * Puts a recalculated formula field's value into the upload's fields mapping under the data
     * source field it maps to; an empty field id (the formula field maps to none) changes nothing.
     */
    public static void setFormulasFields(String fieldId, SValue value, SDataUploadValue uploadValue) {
        if (StringUtils.isEmpty(fieldId) || uploadValue == null) {
            return;
        }
        uploadValue.getFieldsMapping().put(fieldId, value == null ? "" : SValueAdapter.toString(value));
    }

    @Override
    public SDataUploadValue getValue() {
        return value;
    }

    /**
     * Keeps the form's value itself, not a copy: the button's action sets the picked file's path on
     * the form's value and then calls uploadFile.
     */
    @Override
    public void setValue(SFileTextValue value) {
        this.value = (SDataUploadValue) value;
        if (value != null) {
            super.setValue(value);
        }
    }

    @Override
    public void setValue(SValue value) {
        setValue((SFileTextValue) value);
    }

    /**
     * Uploads the file at the value's loaded path to the data source; on success the data source's
     * listeners are told to reload it. The outcome is shown in a toast.
     */
    public void uploadFile() {
        final SDataUploadValue uploadValue = value;
        if (uploadValue == null || StringUtils.isBlank(uploadValue.getLoadedPath())) {
            return;
        }
        final int dataSourceId = ((FileUploadInput) getControl()).getDatasourceId();
        NewNorranexRequestor.getSharedInstance().uploadDataToDatasource(uploadValue, dataSourceId, new AsyncHandler<String>() {
            @Override
            public void onSuccess(String result) {
                post(() -> {
                    DataSourceManager.getInstance().syncDatasourceWithListeners(dataSourceId);
                    Toast.makeText(getContext(), Utils.getLocalString("uploadSuccess", "The file was uploaded"),
                            Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onError(Exception e) {
                Timber.e(e, "upload to data source %s", dataSourceId);
                post(() -> Toast.makeText(getContext(), Utils.getLocalString("uploadError", "The file could not be uploaded"),
                        Toast.LENGTH_LONG).show());
            }
        });
    }

    /**
     * Takes a file picked in another app: resolves it to a local file and uploads it.
     */
    @Override
    public boolean onActivityResult(SBundle result) {
        if (!getControlId().equals(result.getControlId())) {
            return false;
        }
        if (result.getResultCode() != null && result.getResultCode() == Activity.RESULT_OK
                && "SelectFromAnotherApp".equals(result.getBundle().getString("activityResultDocumentType"))
                && result.getData() != null && result.getData().getData() != null && value != null) {
            Uri uri = result.getData().getData();
            new ResolveFileContentTask(getContext()) {
                @Override
                protected void onPostExecute(String filePath) {
                    super.onPostExecute(filePath);
                    if (filePath == null) {
                        Toast.makeText(getContext(), Utils.getLocalString("error", "Unknown error"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    value.setLoadedPath(filePath);
                    uploadFile();
                }
            }.execute(uri);
        }
        return true;
    }
}
