/*
 * Shows a calculated field whose value comes from an aggregate query against one data source, and
 * recomputes it whenever that data source is invalidated. createView copies the ids and config
 * onto a new view, then init adds a hidden indeterminate spinner in front of the text and creates
 * the subscription container. While attached to a window, the view is registered with
 * DataSourceManager, and an invalidation for its source triggers refresh on the main thread.
 * refresh runs a RefreshTask on the io scheduler, which builds a SelectDataQuery, selects
 * synchronously and turns the first row into an SValue. That value returns on the main thread into
 * valueCalculated.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.solrafen.norranex.config.controls.DSCalculatedField;
import com.solrafen.norranex.config.database.DataSourceInvalidateListener;
import com.solrafen.norranex.config.database.DataSourceManager;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.entity.DsSearchFilter;
import com.solrafen.norranex.config.database.entity.value.DsValue;
import com.solrafen.norranex.config.database.query.DataSourceSelectResult;
import com.solrafen.norranex.config.database.query.SelectDataQuery;
import com.solrafen.norranex.config.values.SCalculatedFieldValue;
import com.solrafen.norranex.config.values.SCalculatedValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.mapper.SValueAdapter;
import com.solrafen.norranex.interfaces.Refreshable;
import com.solrafen.norranex.utils.ServerSearchConditionsHelper;
import com.solrafen.norranex.utils.ViewUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class DSCalculatedFieldView extends SCalculatedFieldView implements Refreshable, DataSourceInvalidateListener {

    /**
     * Holds the in-flight refresh subscription. It is cleared before each new refresh and in
     * onDestroyView, so a stale result is not delivered.
     */
    private CompositeDisposable compositeDisposable;
    private DSCalculatedField input;
    private ProgressBar progressBar;

    /**
     * The source whose invalidations this view listens to. Registration in onAttachedToWindow and
     * unregistration in onDetachedFromWindow both read it, so it must be set before the view is
     * attached.
     */
    private int dataSourceId;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, the UI thread for a
     * view, so posted refreshes run there.
     */
    private final Handler handler = new Handler();

    public DSCalculatedFieldView(Context context, String inputThemeName) {
        super(context, inputThemeName);
    }

    /**
     * Copies the control id, data source id and config onto the new view before init runs, so
     * dataSourceId is already set when the view later attaches and registers.
     */
    public static SView createView(Context context, DSCalculatedField input) {
        DSCalculatedFieldView view = new DSCalculatedFieldView(context, input.getInputThemeName());
        view.setControlId(input.getControlId());
        view.setDataSourceId(input.getDataSourceId());
        view.input = input;
        view.init();
        return view;
    }

    private void refresh(boolean allowSelectFromCache, DsSearchFilter filter) {
        // A filter that is not ready yet gives no value, so the refresh is skipped.
        if (filter != null && !filter.isReady()) {
            Timber.d("search filter is not ready");
            return;
        }
        // Disposes any earlier refresh, so only the latest request can update the field.
        compositeDisposable.clear();
        // Blanks the text and shows the spinner until the success or error callback hides it.
        startDownload();
        // The emitter checks isDisposed before signalling because the subscription may have been
        // cleared while the blocking select was running.
        Disposable subscription = Single.create((SingleEmitter<SValue> e) -> {
            RefreshTask refreshTask = new RefreshTask(input);
            refreshTask.setAllowCache(allowSelectFromCache);
            try {
                SValue value = refreshTask.refresh(filter);
                if (!e.isDisposed()) {
                    e.onSuccess(value);
                }
            } catch (Exception ex) {
                if (!e.isDisposed()) {
                    e.onError(ex);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        value -> {
                            // Runs on the main thread because of observeOn, so view state is
                            // updated directly.
                            valueCalculated(value);
                            stopDownload();
                        },
                        error -> {
                            Timber.e(error);
                            // On failure the error is only logged, and the field is cleared rather
                            // than keeping its previous value.
                            clear();
                            stopDownload();
                        });

        compositeDisposable.add(subscription);
    }

    private void startDownload() {
        progressBar.setVisibility(View.VISIBLE);
        setText("");
    }

    private void stopDownload() {
        progressBar.setVisibility(View.GONE);
    }

    public int getDataSourceId() {
        return dataSourceId;
    }

    @Override
    protected void init() {
        super.init();
        progressBar = new ProgressBar(getContext());
        progressBar.setVisibility(View.GONE);
        progressBar.setIndeterminate(true);
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        progressBar.setLayoutParams(layoutParams);
        // beforeTextGroup comes from the superclass, which places the spinner before the text.
        beforeTextGroup.addView(progressBar);
        // refresh uses this container, so init has to run before any refresh.
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DataSourceManager.getInstance().registerInvalidateListener(this, dataSourceId);
    }

    @Override
    public void onDataSourceInvalidated(int dataSourceId, DataSourceInvalidateListener.Reason reason, List affectedPrimaryKeys, Map changedFields) {
        // Invalidations for other source ids are ignored. Calls from a background thread are
        // posted to the handler because refresh touches views.
        if (this.dataSourceId == dataSourceId) {
            if (ViewUtils.isInUIThread()) {
                refresh();
            } else {
                handler.post(this::refresh);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Drops pending posted refreshes and in-flight work before the superclass tears the view
        // down.
        handler.removeCallbacksAndMessages(null);
        compositeDisposable.clear();
        super.onDestroyView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DataSourceManager.getInstance().unregisterInvalidateListener(this, dataSourceId);
    }

    @Override
    public void refresh() {
        // Uses the search filter stored under the key "null" in the current value, with cached
        // data allowed.
        refresh(true, getValue().getDsSearchFilters().get("null"));
    }

    public void setDataSourceId(int dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @Override
    public void setValue(SCalculatedValue value) {
        // A null value is ignored, so the existing value stays.
        if (value == null) {
            return;
        }
        super.setValue(value);
    }

    @Override
    public void setValue(SValue value) {
        // Any SValue passed here must be an SCalculatedValue, or the cast throws
        // ClassCastException.
        setValue((SCalculatedValue) value);
    }

    /**
     * Stores the result inside the existing calculated value, re-applies that value so the display
     * updates, then notifies the listener.
     */
    void valueCalculated(SValue result) {
        SCalculatedValue value = getValue();
        value.setCalculatedValue(result);
        setValue(value);
        notifySViewListener();
    }

    /**
     * Does the blocking part of a refresh and belongs off the main thread, because loadData
     * selects synchronously.
     */
    public static class RefreshTask {

        private final DSCalculatedField control;
        /**
         * Defaults to allowing cached results; DSCalculatedFieldView sets it on every refresh.
         */
        private boolean allowCache = true;

        public RefreshTask(DSCalculatedField control) {
            this.control = control;
        }

        /**
         * Builds an aggregate select over the control's data source with its server sort options,
         * then lets ServerSearchConditionsHelper add the filter's conditions.
         */
        private static SelectDataQuery getSelectQuery(DSCalculatedField control, DsSearchFilter filter) {
            SelectDataQuery query = new SelectDataQuery();
            query.setAggregateFunction(control.getAggregateFunction());
            query.setDataSourceId(control.getDataSourceId());
            query.setSortOptions(control.getServerSortOptions().serverSortOptions);
            ServerSearchConditionsHelper.assignToQuery(query, filter);
            return query;
        }

        SValue loadData(SelectDataQuery query) throws IOException {
            DataSourceSelectResult selectResult = DataSourceManager.getInstance().selectSync(query);
            // A failed select becomes a RuntimeException carrying the error code, which the view's
            // error callback logs before clearing the field.
            if (!selectResult.isSuccess()) {
                int error = selectResult.getErrorCode();
                throw new RuntimeException("Error code = " + error);
            }
            return onSuccess(selectResult);
        }

        /**
         * Maps the result in one of three ways. No rows gives an empty value of the field's type.
         * With an affected field, the raw "result" string of the first row is parsed into that
         * typed value; for example, a numeric field gets an SNumericValue filled from the string,
         * and the value stays empty if the column is absent. Without an affected field, the whole
         * first row is kept in an SCalculatedFieldValue whose text is the raw-value map's string
         * form.
         */
        public SValue onSuccess(DataSourceSelectResult selectResult) {
            List<DatasourceItem> rows = selectResult.getItems();
            SValue value;
            if (rows == null || rows.isEmpty()) {
                value = DSFieldHelper.getDSFieldNewValue(control);
                value.setControlId(control.getControlId());
            } else {
                DatasourceItem dsItem = rows.get(0);
                Map<String, DsValue> data = dsItem.getValues();
                if (StringUtils.isNotBlank(control.getAggregateFunction().getAffectedField())) {
                    value = DSFieldHelper.getDSFieldNewValue(control);
                    value.setControlId(control.getControlId());
                    // Presence is checked in the typed values map, but the string is read from the
                    // raw values map.
                    if (data.containsKey("result")) {
                        String result = dsItem.getRawValues().get("result");
                        SValueAdapter.fromString(value, result);
                    }
                } else {
                    SCalculatedFieldValue dsItemValue = new SCalculatedFieldValue(control.getControlId());
                    value = dsItemValue;
                    dsItemValue.setTextValue(dsItem.getRawValues().toString());
                    dsItemValue.setDatasourceItem(dsItem);
                }
            }
            return value;
        }

        public SValue refresh(DsSearchFilter filter) throws IOException {
            // An unready filter yields null instead of running a query.
            if (!filter.isReady()) {
                Timber.d("search filter is not ready");
                return null;
            }
            SelectDataQuery query = getSelectQuery(control, filter);
            query.setAllowSelectFromCache(allowCache);
            return loadData(query);
        }

        public void setAllowCache(boolean allowCache) {
            this.allowCache = allowCache;
        }
    }
}
