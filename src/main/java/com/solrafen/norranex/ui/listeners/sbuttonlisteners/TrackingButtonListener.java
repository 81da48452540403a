/*
 * Starts or stops a geotracking session for a tracking button, depending on whether its view
 * reports it is running. To start, execute validates the parent form and then checks location
 * through the app's location strategy. start() resolves a DynamoDB table name through a chain of
 * data-source settings. An AsyncTask then computes mapped field values and writes a new session
 * row to the button's data source in the background. Only after that row is written does it start
 * TrackingService with a TrackingSession and optionally submit the form. Stopping sends a stop
 * action carrying only the data-source id. The context is cast to Activity and to
 * RxPermissionDispatcherActivity.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.controls.CalculatedField;
import com.solrafen.norranex.config.controls.DataType;
import com.solrafen.norranex.config.controls.TrackingButton;
import com.solrafen.norranex.config.controls.TrackingDataMapping;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.DataSourceGeotrackingDynamoDbSettings;
import com.solrafen.norranex.config.database.DataSourceGeotrackingSettings;
import com.solrafen.norranex.config.database.DataSourceManager;
import com.solrafen.norranex.config.database.query.AddDataQuery;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.mapper.SValueAdapter;
import com.solrafen.norranex.formulas.ControlValueFormulasManager;
import com.solrafen.norranex.formulas.ResultHandler;
import com.solrafen.norranex.service.geotracking.TrackingService;
import com.solrafen.norranex.service.geotracking.TrackingSession;
import com.solrafen.norranex.ui.validation.ValidationResult;
import com.solrafen.norranex.ui.view.CustomProgressDialog;
import com.solrafen.norranex.ui.view.STrackingButtonViewContract;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.ui.view.form.FormPresenterBase;
import com.solrafen.norranex.utils.DateTimeUtils;
import com.solrafen.norranex.utils.Utils;

import io.reactivex.observers.DisposableSingleObserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

public class TrackingButtonListener implements Executor {
    private TrackingButton button;
    private STrackingButtonViewContract view;
    private SView parentView;
    private Context context;

    public TrackingButtonListener(Context context, SView parentView, STrackingButtonViewContract view, TrackingButton button) {
        this.context = context;
        this.parentView = parentView;
        this.view = view;
        this.button = button;
    }

    /**
     * Follows the button's data source to its geotracking settings, then to the Dynamo data source
     * those settings reference, then to its Dynamo settings. Any missing link, including an
     * unloaded config, yields null, which start() reports as missing datasource settings.
     */
    private String getDynamoDbTableName(int datasourceId) {
        Config config = GlobalApplication.getInstance().getAppConfig();
        if (config == null) {
            return null;
        }

        DataSource dataSource = config.getDataSourceById(datasourceId);
        if (dataSource == null) {
            return null;
        }

        DataSourceGeotrackingSettings geoSettings = dataSource.getGeotrackingSettings();
        if (geoSettings == null) {
            return null;
        }

        DataSource dynamoDataSource = config.getDataSourceById(geoSettings.getDynamoDataSourceId());
        if (dynamoDataSource == null) {
            return null;
        }

        DataSourceGeotrackingDynamoDbSettings dynamoSettings = dynamoDataSource.getGeotrackingDynamoDbSettings();
        if (dynamoSettings == null) {
            return null;
        }
        return dynamoSettings.getTableName();
    }

    /**
     * Builds one calculated field per data mapping so the formula manager evaluates the mapping
     * formulas together with the form's own controls. Each field takes the mapping's field id, the
     * type of the same-id field in the button's data source, and the mapping formula. Unlike
     * getDynamoDbTableName, nothing here is null-checked.
     */
    private List getFakeCalculatedFieldsForMapping() {
        List fields = new ArrayList();

        int datasourceId = button.getDatasourceId();
        Config config = GlobalApplication.getInstance().getAppConfig();
        DataSource dataSource = config.getDataSourceById(datasourceId);
        List<TrackingDataMapping> list = button.getDataMapping();
        for(TrackingDataMapping mapping : list) {
            String fieldId = mapping.getFieldId();
            DataType type = DataType.resolveType(dataSource.getFieldById(fieldId).getFieldType());

            CalculatedField field = new CalculatedField(fieldId);
            field.setTypeCalculatedField(type);
            // Each field gets a fresh guid as its name, so no two generated fields share a name.
            String randomName = Utils.guid();
            field.setName(randomName);
            field.setFormula(mapping.getFormula());
            fields.add(field);
        }
        return fields;
    }

    /**
     * Returns mapped field id to string value. The result is empty when there are no mappings, the
     * parent is not a FormPresenterBase, or the form has no controls.
     */
    private HashMap getMappedValues() {
        final HashMap result = new HashMap();
        if (!button.getDataMapping().isEmpty() && parentView instanceof FormPresenterBase) {
            final FormPresenterBase parent = (FormPresenterBase) parentView;
            List originalControls = parent.getControl().getControls();
            if (originalControls != null && !originalControls.isEmpty()) {
                // The form's control list is copied before the generated fields are appended, so
                // the form's own list is left unchanged.
                List allControls = new ArrayList<>(originalControls);
                allControls.addAll(getFakeCalculatedFieldsForMapping());
                ControlValueFormulasManager formulaManager = new ControlValueFormulasManager(allControls, parent.getValue());
                // The listener fills the result as recalculateAll reports values; if an id is
                // reported more than once, the last non-null value wins.
                formulaManager.setValueRecalculatedListener(new ResultHandler.OnValueRecalculatedListener() {
                    @Override
                    public void valueRecalculated(String fieldId, SValue value) {
                        List<TrackingDataMapping> list = button.getDataMapping();
                        for(TrackingDataMapping mapping : list) {
                            String mapFiledId = mapping.getFieldId();
                            // Only ids that belong to a mapping are kept, so recalculated values
                            // of ordinary form controls are ignored, and null values are skipped.
                            if (mapFiledId.equals(fieldId) && value != null) {
                                result.put(fieldId, SValueAdapter.toString(value));
                            }
                        }
                    }
                });
                formulaManager.recalculateAll();
            }
        }
        return result;
    }

    /**
     * Writes a session row made of the mapped values plus a new guid sessionId and the start time,
     * and returns that id. Values go into a copy, so the caller's map is not changed; the two
     * added keys override any mapped field of the same name. A failed add becomes an IOException,
     * which doInBackground catches and turns into a null session id.
     */
    private String openNewSession(String time, int datasourceId, Map mappedValues) throws IOException {
        String sessionId = Utils.guid();

        Map values = new HashMap(mappedValues);
        values.put("sessionId", sessionId);
        values.put("startTime", time);
        AddDataQuery query = new AddDataQuery();
        query.setDataSourceId(datasourceId);
        query.setValues(values);

        if (DataSourceManager.getInstance().add(query).isSuccess()) {
            return sessionId;
        } else {
            throw new IOException("Cannot access remote server");
        }
    }

    private void showValidationError(ValidationResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The message is used as a localization key; the dialog is not cancelable, so it closes
        // only through the OK button.
        builder.setMessage(Utils.getLocalString(result.getMessage()))
            .setCancelable(false)
            .setPositiveButton(Utils.getLocalString("okButton"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * With quiet false a progress dialog is shown during the background work. With quiet true the
     * view is disabled instead and its earlier enabled state is restored afterwards. In the shown
     * code start is only reached with false, via execute and startServices(false).
     */
    private void start(final boolean quiet) {
        final int datasourceId = button.getDatasourceId();
        final String datasourceIdStr = String.valueOf(datasourceId);
        final String dynamoTableName = getDynamoDbTableName(datasourceId);
        if (dynamoTableName == null) {
            Toast.makeText(context, "The tracking has no datasource settings", Toast.LENGTH_SHORT).show();
            return;
        }

        Calendar now = Calendar.getInstance();
        // The start time is taken once on the calling thread and formatted as a UTC date-time, so
        // the session row and the service session carry the same string.
        final String startTime = DateTimeUtils.formatLocalDateTimeToUTC(DataType.DATETIME, now.getTime());

        new AsyncTask<Void, Void, String> () {
            private HashMap mappedValues;
            private CustomProgressDialog progressDialog;
            private boolean oldViewEnabled = false;

            @Override
            protected String doInBackground(Void... params) {
                String sessionId = null;
                int datasourceId = button.getDatasourceId();
                try {
                    mappedValues = getMappedValues();
                    sessionId = openNewSession(startTime, datasourceId, mappedValues);
                } catch (Exception e) {
                    Timber.e(e, "on Start geotracking");
                }
                return sessionId;
            }

            @Override
            protected void onPostExecute(String sessionId) {
                // Undoes whichever branch onPreExecute took: it dismisses the dialog or restores
                // the saved enabled state.
                if (!quiet) {
                    progressDialog.dismiss();
                } else {
                    view.setEnabled(oldViewEnabled);
                }
                if (sessionId == null) {
                    Toast.makeText(context, "Error while starting geotracking", Toast.LENGTH_SHORT).show();
                } else {
                    startTrackingServices(mappedValues, startTime, sessionId, datasourceIdStr, dynamoTableName);
                    submitForm();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (!quiet) {
                    progressDialog = CustomProgressDialog.show((Activity) context, Utils.getLocalString("waitPlease", "Wait please"), true);
                } else {
                    oldViewEnabled = view.isEnabled();
                    view.setEnabled(false);
                }
            }
        }.execute();
    }

    private void startServices(final boolean quiet) {
        NorranexApplication app = NorranexApplication.getInstance();
        app.getAppModule().getLocationProvider().getStrategy()
            .checkLocation((RxPermissionDispatcherActivity) context)
            .subscribe(new DisposableSingleObserver<Boolean>() {
                @Override
            public void onSuccess(Boolean isEnabled) {
                    // If location is not enabled, nothing starts; errors from the check are only
                    // logged.
                    if (isEnabled)
                        start(quiet);
            }

            @Override
            public void onError(Throwable e) {
                    Timber.e(e, "checkLocation: " + e.getMessage());
            }
        });
    }

    private void startTrackingServices(HashMap mappedValues, String startTime, String sessionId, String datasourceIdStr, String dynamoTableName) {
        String buttonId = button.getControlId();

        // Both intervals are multiplied by 1000 in long arithmetic, so a configured 30 becomes
        // 30000.
        long syncTime = button.getSynchTime() * 1000L;
        long collectionTime = 1000L * button.getCollectionTime();
        boolean showNotification = button.isShowNotification();

        String customerId = String.valueOf(GlobalApplication.getInstance().getUserInfo().getID());

        Intent intent = new Intent(context, TrackingService.class);
        // The action string tells TrackingService to start; stopServices sends the matching stop
        // action.
        intent.setAction("com.solrafen.norranex.ACTION.START");
        TrackingSession session = new TrackingSession(sessionId, buttonId, collectionTime, syncTime, dynamoTableName, datasourceIdStr, customerId, startTime, showNotification, mappedValues);
        TrackingSession.putExtra(intent, session);
        context.startService(intent);
    }

    /**
     * The stop request identifies the session only by the button's data-source id, passed as a
     * string.
     */
    private void stopServices() {
        String datasourceId = String.valueOf(button.getDatasourceId());
        Intent intent = new Intent(context, TrackingService.class);
        intent.setAction("com.solrafen.norranex.ACTION.STOP");
        intent.putExtra("DATA_SOURCE_ID", datasourceId);
        context.startService(intent);
    }

    private void submitForm() {
        // The form is submitted only when the button is configured to do so and the parent is a
        // form presenter.
        if (button.isNeedSubmitForm() && parentView instanceof FormPresenterBase) {
            FormPresenterBase parent = (FormPresenterBase) parentView;
            parent.formSubmit();
        }
    }

    /**
     * Parents that are not form presenters always pass, with ValidationResult.OK.
     */
    private ValidationResult validateForm() {
        ValidationResult resultOk = ValidationResult.OK;
        if (parentView instanceof FormPresenterBase) {
            FormPresenterBase parent = (FormPresenterBase) parentView;
            return parent.formValidate();
        }
        return resultOk;
    }

    @Override
    public void execute() {
        // One click toggles tracking: it starts when not running and stops when running.
        // Validation happens only on start, and status 0 counts as success.
        if (!view.isRunning()) {
            ValidationResult result = validateForm();
            if (result.getStatus() == 0) {
                startServices(false);
            } else {
                showValidationError(result);
            }
        } else {
            stopServices();
        }
    }

}
