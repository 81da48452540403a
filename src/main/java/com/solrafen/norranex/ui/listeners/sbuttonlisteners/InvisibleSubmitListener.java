/*
 * Submits a UniversalForm without showing it. execute optionally asks for confirmation.
 * executeInvisibleSubmit then puts the wrapped view into its loading state and runs
 * FormValueMaker.prepareFormValue on the io scheduler. That method fills the value from auto-fill
 * rules, data source items, defaults and formulas. Back on the main thread, submit asks
 * chooseReportFormat for a report type before startSubmission hands the value to a
 * SimpleSubmitter. The submitter's finished and error callbacks and a preparation error all call
 * finish, which notifies the invalidate listener and restores the view. Both the view and the
 * listener are held weakly, so either may be gone by then.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.SubmitConfirmationSettings;
import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.NorranexPage;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.DataSourceUtils;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.DsValueMapper;
import com.solrafen.norranex.config.database.orm.FormSubmitTaskRecord;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.SValueFactory;
import com.solrafen.norranex.formulas.ControlValueFormulasManager;
import com.solrafen.norranex.formulas.ResultHandler;
import com.solrafen.norranex.formulas.tasks.FormulasCurrentThreadScheduler;
import com.solrafen.norranex.formulas.tasks.FormulasHandler;
import com.solrafen.norranex.interfaces.InvalidateListener;
import com.solrafen.norranex.submit.SimpleSubmitter;
import com.solrafen.norranex.submit.Submitter;
import com.solrafen.norranex.ui.view.SViewProgressWrapper;
import com.solrafen.norranex.ui.view.form.FormDatasourceItemAutoFiller;
import com.solrafen.norranex.ui.view.form.FormFieldsAutoFiller;
import com.solrafen.norranex.ui.view.form.FormPresenterBase;
import com.solrafen.norranex.utils.SubmitUtils;
import com.solrafen.norranex.utils.Utils;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvisibleSubmitListener implements Executor {
    /**
     * A raw WeakReference to the progress wrapper, cast back on each use, so this listener doesn't
     * keep the view alive.
     */
    private WeakReference view;
    private WeakReference<InvalidateListener> invalidateListener;
    private UniversalForm control;
    private SFormValue parentFormValue;
    private String key;
    private Context context;
    private SimpleSubmitter submitter;

    public InvisibleSubmitListener(Context context, UniversalForm control, SFormValue parentFormValue, String key, SViewProgressWrapper sView) {
        this.control = control;
        this.context = context;
        this.parentFormValue = parentFormValue;
        this.key = key;
        this.view = new WeakReference(sView);
    }

    private void submit(final SFormValue formValue) {
        // The submission starts only from the chooseReportFormat callback, which supplies the
        // report type.
        FormPresenterBase.chooseReportFormat(context, control, formValue, userChosenReportType -> startSubmission(formValue, userChosenReportType));
    }

    private void startSubmission(SFormValue formValue, FormSubmitTaskRecord.UserChosenReportType userChosenReportType) {
        // Form actions and connectivity are read when the submission starts, after preparation,
        // not at tap time.
        List<FormAction> formActionList = SubmitUtils.getFormAction(control);
        boolean isConnected = Utils.isConnected();
        submitter = new SimpleSubmitter(context, control, formValue, formActionList, isConnected, userChosenReportType);
        submitter.setSubmissionListener(new Submitter.SubmissionListener() {
            @Override
            public void onSubmissionStarted() {
            }

            @Override
            public void onSubmissionFinished() {
                finish();
            }

            @Override
            public void onSubmissionError(Throwable e) {
                finish();
            }
        });
        submitter.submit();
    }

    private void executeInvisibleSubmit() {
        // The indicator also disables the view, so it can't be tapped again until finish
        // re-enables it.
        showLoadingIndicator(true);
        // Building the value involves data source lookups and formulas, so it runs inside a Single
        // on the io scheduler. An exception thrown here reaches onError, and the value is dropped
        // if the emitter was already disposed.
        final Single<SFormValue> single = Single.create(emitter -> {
            SFormValue formValue = new FormValueMaker(control, parentFormValue, key).prepareFormValue();
            if (!emitter.isDisposed()) {
                emitter.onSuccess(formValue);
            }
        });
        single.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<SFormValue>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(SFormValue formValue) {
                        // This runs on the main thread because of observeOn, which
                        // chooseReportFormat and the submitter get as their calling thread.
                        submit(formValue);
                    }

                    @Override
                    public void onError(Throwable e) {
                       Log.e("InvisibleSubmitListener", "Failed to prepare form value", e);
                       finish();
                    }
                });
    }

    @Override
    public void execute() {
        // With popup settings, the submit waits for the positive button. The negative button has
        // no listener, so cancelling just closes the dialog, and the view stays enabled because
        // the indicator hasn't been shown yet.
        if (control.getPopupSettings() != null) {
            final SubmitConfirmationSettings popUpSettings = control.getPopupSettings();
            new AlertDialog.Builder(context)
                    .setTitle(popUpSettings.getPopupTitle())
                    .setMessage(popUpSettings.getPopupMessage())
                    .setNegativeButton(popUpSettings.getPopupCancelTitle(), null)
                    .setPositiveButton(popUpSettings.getPopupOKTitle(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            executeInvisibleSubmit();
                        }
                    })
                    .create().show();
        } else {
            executeInvisibleSubmit();
        }
    }

    public void setInvalidateListener(InvalidateListener invalidateListener) {
        this.invalidateListener = new WeakReference<>(invalidateListener);
    }

    /**
     * The listener is notified before the view is re-enabled. Each step is skipped if its weak
     * reference was cleared.
     */
    private void finish() {
        if (invalidateListener != null && invalidateListener.get() != null) {
            invalidateListener.get().invalidated(this);
        }
        showLoadingIndicator(false);
    }

    /**
     * If the view has been collected, this does nothing.
     */
    private void showLoadingIndicator(boolean show) {
        if (view.get() != null) {
            ((SViewProgressWrapper)view.get()).showLoadingIndicator(show);
            ((SViewProgressWrapper)view.get()).setEnabled(!show);
        }
    }

    /**
     * Builds the SFormValue that a shown form would hold. It also serves as the formulas listener.
     * Recalculated values and default values are written back into formValue, while show, enable
     * and item-list results are ignored because nothing is displayed.
     */
    private static class FormValueMaker implements ResultHandler.OnShowRecalculatedListener,
            ResultHandler.OnItemListValueRecalculatedListener,
            ResultHandler.OnEnableRecalculatedListener,
            ResultHandler.OnValueRecalculatedListener,
            ResultHandler.OnDefaultValueRecalculatedListener {
        private UniversalForm control;
        private Map<String, Control> controls;
        private ControlValueFormulasManager formulasManager;
        private SFormValue formValue;
        private SFormValue parentFormValue;
        private String key;

        FormValueMaker(UniversalForm control, SFormValue parentFormValue, String key) {
            this.control = control;
            this.parentFormValue = parentFormValue;
            this.key = key;
        }

        /**
         * Without a parent value, this returns an empty item. If the parent control is an
         * AdvancedControl and the form's data source action targets a different data source than
         * the parent's item, it returns an empty child of the parent item in that source. For
         * example, a parent item in source A with an action in source B gives a child item in B.
         * Every other case gives an empty item whose parent is the parent's item.
         */
        private DatasourceItem makeDatasourceItem(SFormValue parentFormValue) {
            if (parentFormValue == null) {
                return DatasourceItem.createEmpty();
            }

            DatasourceItem datasourceItem = null;
            Config appConfig = GlobalApplication.getInstance().getAppConfig();
            Control parentControl = appConfig.getControlById(parentFormValue.getParentControlId());
            // Inside an advanced control, a form bound to another data source gets a child item of the parent's item
            if (parentControl instanceof AdvancedControl) {
                FormAction sendAction = control.getDataSourceAction();
                if (sendAction != null) {
                    DataSource dataSource = appConfig.getDataSourceById(sendAction.getDataSourceId());
                    if (dataSource != null && dataSource.getId() != parentFormValue.getDatasourceItem().getDataSourceId()) {
                        datasourceItem = DatasourceItem.createEmptyChild(parentFormValue.getDatasourceItem(), dataSource.getId());
                    }
                }
            }

            if (datasourceItem == null) {
                datasourceItem = DatasourceItem.createEmpty();
                datasourceItem.setParentItem(parentFormValue.getDatasourceItem());
            }

            return datasourceItem;
        }

        @Override
        public void defaultValueRecalculated(String controlId, SValue sValue) {
            valueRecalculated(controlId, sValue);
        }

        @Override
        public void showRecalculated(String controlId, boolean isShown) {
        }

        @Override
        public void enableRecalculated(String controlId, boolean isEnabled) {
        }

        private void recalculateFormValue() {
            // The five listener slots this class implements get this object, and the last slot
            // gets null.
            FormulasHandler formulasHandler = new FormulasHandler(new FormulasCurrentThreadScheduler());
            formulasManager = new ControlValueFormulasManager(controls.values(), formValue, formulasHandler);
            formulasManager.setEnabled(true);
            formulasManager.setKey(formValue.getKey());
            formulasManager.setListeners(this, this, this, this, this, null);
            formulasManager.recalculateAll(false,false, null);
        }

        SFormValue prepareFormValue() {
            // Item, parent, key and mode are set first, because the auto-fillers below read the
            // item, the mode and the search filters from formValue.
            formValue = new SFormValue(this.control.getControlId());
            DatasourceItem item = makeDatasourceItem(parentFormValue);
            formValue.setDatasourceItem(item);
            formValue.setParentValue(parentFormValue);
            formValue.setParentControlId(parentFormValue.getControlId());
            formValue.setKey(key);
            FormAction action = control.getDataSourceAction();
            if (action != null) {
                // Only UPDATE and ADD set a mode; other submission types keep the SFormValue's
                // default mode.
                switch (action.getSubmissionType()) {
                case UPDATE:
                    formValue.setMode(SFormValue.MODE_EDIT);
                    break;
                case ADD:
                    formValue.setMode(SFormValue.MODE_ADD);
                    break;
                }
            }

            // Controls from all pages are keyed by id, so a repeated id on a later page replaces
            // the earlier control.
            controls = new HashMap<>();
            for (NorranexPage page : control.getPages())
                for (Control ctrl : page.getControls()) {
                    controls.put(ctrl.getControlId(), ctrl);
                }

            // Auto-fill values are added first. An auto-filled data source item, when not null,
            // replaces the one from makeDatasourceItem.
            final List<SValue> values = new FormFieldsAutoFiller().getAutoFillValues(control, formValue.getDsSearchFilters());
            formValue.addControlValues(values);
            DatasourceItem autoFillDatasourceItem = new FormDatasourceItemAutoFiller(0).getAutoFillDatasourceItem(control, formValue.getDatasourceItem(), formValue.getMode(), formValue.getDsSearchFilters());
            if (autoFillDatasourceItem != null) {
                formValue.setDatasourceItem(autoFillDatasourceItem);
            }

            // Each control still without a value takes one from the auto-filled item's fields, or
            // otherwise a default from SValueFactory. This gives every control a value before
            // formulas run.
            for (Control ctrl : controls.values()) {
                SValue sValue = formValue.getValueByControlId(ctrl.getControlId());
                if (sValue == null) {
                    if (autoFillDatasourceItem != null) {
                        sValue = DsValueMapper.getSValues(ctrl, DataSourceUtils.getDatasourceFieldIdForControl(ctrl,
                                autoFillDatasourceItem.getDataSourceId()), autoFillDatasourceItem.getValues());
                    }
                    if (sValue == null) {
                        sValue = SValueFactory.createControlValue(ctrl, formValue.getDatasourceItem());
                    }
                    formValue.addControlValue(sValue);
                }
            }
            // Formulas run only after every control has a value, and their results come back
            // through valueRecalculated into formValue.
            recalculateFormValue();
            return formValue;
        }

        @Override
        public void valueRecalculated(String controlId, SValue sValue) {
            // Callbacks that arrive before prepareFormValue has created formValue are ignored.
            if (formValue != null) {
                formValue.addControlValue(sValue);
            }
        }

        @Override
        public void itemListValueRecalculated(String controlId, String aggrControlId, SValue sValue) {
        }
    }
}
