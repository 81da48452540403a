/*
 * Shows one configured chart and keeps it filled with data. init looks up the ChartControl for the
 * control id, inflates the layout, wires the toolbar buttons, picks a bar, pie or line sub view
 * and places the legend around it. refresh builds one SelectDataQuery per axis data item, sends
 * them together as a PackedDataQuery on an io thread and turns the results into data sets; on the
 * main thread it hands them to the sub view, and finishUpdate switches between chart and empty
 * message and notifies the listener. Auto-refresh is a main-thread runnable that reposts itself,
 * started and stopped by the toggle button and by window attach/detach. setControlId must come
 * before init, and a value must exist (getValue or setValue) before refresh or finishUpdate run.
 */
package com.solrafen.norranex.ui.view.chart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.ChartAxisDataItem;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.controls.ChartControl;
import com.solrafen.norranex.config.controls.ControlType;
import com.solrafen.norranex.config.database.DataField;
import com.solrafen.norranex.config.database.DataSourceInvalidateListener;
import com.solrafen.norranex.config.database.DataSourceManager;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.entity.DsSearchFilter;
import com.solrafen.norranex.config.database.entity.value.DsValue;
import com.solrafen.norranex.config.database.query.DataSourcePackedRequestResult;
import com.solrafen.norranex.config.database.query.DataSourceSelectResult;
import com.solrafen.norranex.config.database.query.PackedDataQuery;
import com.solrafen.norranex.config.database.query.SelectDataQuery;
import com.solrafen.norranex.config.themes.AppTheme;
import com.solrafen.norranex.config.values.SChartValue;
import com.solrafen.norranex.config.values.SFileValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.LazyView;
import com.solrafen.norranex.interfaces.Refreshable;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.interfaces.ViewLifecycleListener;
import com.solrafen.norranex.storage.InternalStorageProvider;
import com.solrafen.norranex.ui.CustomMenuItem;
import com.solrafen.norranex.ui.NorranexContext;
import com.solrafen.norranex.ui.NorranexResources;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.ui.view.WantToAppMenu;
import com.solrafen.norranex.ui.view.styled.SystemButton;
import com.solrafen.norranex.utils.ChartUtils;
import com.solrafen.norranex.utils.FileUtils;
import com.solrafen.norranex.utils.ServerSearchConditionsHelper;
import com.solrafen.norranex.utils.StylingUtils;
import com.solrafen.norranex.utils.Utils;
import com.solrafen.norranex.utils.ViewUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class SChartsView extends FrameLayout implements LazyView, SView, Refreshable, WantToAppMenu, OnChartListener, DataSourceInvalidateListener, ViewLifecycleListener {

    /**
     * Bound to the main looper so the auto-refresh runnable runs on the UI thread, where refresh
     * changes view visibility and the chart.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Chosen from the chart type in subViewInit; it owns the drawn chart view and receives the
     * data sets built in refresh.
     */
    private IChartSubView subView;
    private LinearLayout container;
    private TextView emptyView;
    private ProgressBar progressBar;
    /**
     * Assigned only when the refresh mode is AUTO, and setAutoRefreshEnabled writes its text, so
     * that method is only reached in that mode.
     */
    private SystemButton toolbarRefreshSwitch;
    /**
     * Stays null when the legend position is NONE; onStartLegendDraw checks the position before
     * touching it.
     */
    private SChartLegendView legendView;
    private String controlId;
    private DatasourceItem datasourceItem;
    /**
     * Non-null while an update chain is scheduled; startDataAutoUpdate tests for null so at most
     * one chain exists at a time.
     */
    private Runnable dataUpdaterRunnable = null;
    /**
     * Converted to milliseconds when the runnable reposts itself, e.g. 5 becomes 5 * 60 * 1000 =
     * 300000 ms.
     */
    private int autoRefreshInterval = 1; // in minutes
    /**
     * Starts false so the first setAutoRefreshEnabled(true) in toolbarInit counts as a change and
     * starts the chain.
     */
    private boolean autoRefreshEnabled = false;
    /**
     * Starts as DUMMY but onDestroyView sets it to null, which is why finishUpdate checks for
     * null.
     */
    private SViewListener sViewListener = SViewListener.DUMMY;
    private ChartControl chartControl;
    /**
     * Created lazily by getValue or replaced in setValue; refresh and finishUpdate dereference it
     * without a null check.
     */
    private SChartValue value;
    /**
     * Holds the subscription of the current load only, because refresh clears it before adding a
     * new one.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    private class DataUpdaterRunnable implements Runnable {

        @Override
        public void run() {
            // The refresh is skipped while a load is in progress. The self-repost below still
            // happens, so the chain keeps running until stopDataAutoUpdate removes it.
            if (progressBar.getVisibility() != View.VISIBLE) {
                refresh();
            }
            // The delay is in milliseconds, e.g. an interval of 2 minutes gives 120000 ms before
            // the next run.
            handler.postDelayed(this, autoRefreshInterval * 60 * 1000);
        }
    }

    /**
     * Needs chartControl already set, since the title and the empty message come from it. The
     * layout is inflated without attaching and then added with addView, so the returned root is
     * the inflated FrameLayout and not this view.
     */
    private void containerInit() {
        AppTheme appTheme = NorranexApplication.getAppTheme();
        setBackgroundColor(appTheme.getBackgroundColor());
        Typeface globalFont = StylingUtils.getTypeFaceOneOf(appTheme.getGlobalFont(), "Verdana");

        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup rootView = (FrameLayout) vi.inflate(R.layout.chart_layout, this, false);
        container = rootView.findViewById(R.id.chart_container);
        container.findViewById(R.id.chart_view).setBackgroundColor(appTheme.getBackgroundColor());
        // A title of only whitespace counts as no title, so the title view is neither made visible
        // nor filled.
        if (!chartControl.getChartTitle().trim().isEmpty()) {
            TextView mChartTitle = rootView.findViewById(R.id.chart_title);
            mChartTitle.setVisibility(VISIBLE);
            mChartTitle.setText(chartControl.getChartTitle());
            mChartTitle.setTypeface(globalFont);
            mChartTitle.setTextColor(appTheme.getForegroundColor());
        }
        emptyView = rootView.findViewById(R.id.chart_empty_text);
        emptyView.setText(chartControl.getEmptyDataMessage());
        emptyView.setTypeface(globalFont);
        emptyView.setTextColor(appTheme.getForegroundColor());
        emptyView.setBackgroundColor(appTheme.getBackgroundColor());
        progressBar = rootView.findViewById(R.id.chart_progress_bar);
        addView(rootView);
    }

    public SChartsView(Context context) {
        super(context);
    }

    /**
     * The order matters: init looks the control up by id, so setControlId has to run first.
     */
    public static SChartsView createView(Context context, ChartControl control, DatasourceItem item) {
        SChartsView chartView = new SChartsView(context);
        chartView.setControlId(control.getControlId());
        chartView.setDatasourceItem(item);
        chartView.init();
        return chartView;
    }

    /**
     * Ends a load started by startUpdate: the progress bar goes away and either the chart
     * container or the empty message is shown. The emptiness is also stored in the value before
     * the listener is told about it.
     */
    private void finishUpdate(boolean empty) {
        progressBar.setVisibility(View.GONE);
        container.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        value.setEmpty(empty);
        // The listener may be null after onDestroyView, and wantReceive lets it decline the
        // notification.
        if (sViewListener != null && sViewListener.wantReceive()) {
            sViewListener.onValueChanged(value);
        }
    }

    /**
     * Turns the packed result into one data set per axis item, in the insertion order of the
     * LinkedHashMap built in refresh. If the whole request failed, the list is empty and the empty
     * message is shown. A failed sub-result is skipped, rows flagged as deleted are dropped, and a
     * series with no points left is omitted. Example: with two axis items where the second returns
     * only deleted rows, the list holds one data set.
     */
    private static List<IChartDataSet> getDataSet(Map<String, ChartAxisDataItem> chartAxisDataItems, DataSourcePackedRequestResult queryResult) {
        if (!queryResult.isSuccess()) {
            return Collections.emptyList();
        }
        List<IChartDataSet> dataSets = new ArrayList<>();
        for (Map.Entry<String, ChartAxisDataItem> entry : chartAxisDataItems.entrySet()) {
            ChartAxisDataItem axisDataItem = entry.getValue();
            // The key is the id that addQuery returned for this item's query, so each axis item
            // finds its own result.
            DataSourceSelectResult selectResult = (DataSourceSelectResult) queryResult.getResultFor(entry.getKey());
            if (selectResult.isSuccess()) {
                ChartDataSet curDataSet = new ChartDataSet();
                List<ChartDataSet.ChartDataValue> chartDataValues = new ArrayList<>();
                for (DatasourceItem dsItem : selectResult.getItems()) {
                    if (dsItem.isNorranexIsDeleted()) {
                        continue;
                    }
                    DsValue xValue = dsItem.getValues().get(axisDataItem.getFieldIdX());
                    DsValue yValue;
                    // With aggregates, y is read from the field name of the first aggregate
                    // function. getDataSourceAxisFields uses the same rule, so the column that is
                    // selected is the one read here.
                    if (axisDataItem.getAggregates() != null && axisDataItem.getAggregates().getAggregateFunctions() != null) {
                        yValue = dsItem.getValues().get(axisDataItem.getAggregates().getAggregateFunctions().entrySet().iterator().next().getValue().getFieldName());
                    } else {
                        yValue = dsItem.getValues().get(axisDataItem.getFieldIdY());
                    }
                    chartDataValues.add(new ChartDataSet.ChartDataValue(xValue, yValue));
                }
                if (!chartDataValues.isEmpty()) {
                    curDataSet.setValue(chartDataValues);
                    curDataSet.setColor(axisDataItem.getLineColor());
                    curDataSet.setLabel(axisDataItem.getDataTitle());
                    curDataSet.setLineType(axisDataItem.getLineType());
                    curDataSet.setMarkerType(axisDataItem.getMarkerType());
                    dataSets.add(curDataSet);
                }
            }
        }
        return dataSets;
    }

    /**
     * Collects the non-hidden fields of the data source whose id equals the x field or the y field
     * (the first aggregate's field when aggregates exist), in the data source's own field order.
     * An empty result makes getSelectQuery leave the select fields unset.
     */
    private List<DataField> getDataSourceAxisFields(final int dataSourceId, ChartAxisDataItem axisDataItem) {
        List<DataField> toSelect = new ArrayList<>();
        for(Map.Entry<String, DataField> entry : GlobalApplication.getInstance().getAppConfig().getDataSourceById(dataSourceId).getFields().entrySet()) {
            final DataField curDF = entry.getValue();
            String fieldIdY;
            if (axisDataItem.getAggregates() != null && axisDataItem.getAggregates().getAggregateFunctions() != null) {
                fieldIdY = axisDataItem.getAggregates().getAggregateFunctions().entrySet().iterator().next().getValue().getFieldName();
            } else {
                fieldIdY = axisDataItem.getFieldIdY();
            }
            if (!curDF.isHidden() && (curDF.getId().equals(axisDataItem.getFieldIdX()) || curDF.getId().equals(fieldIdY))) {
                toSelect.add(curDF);
            }
        }
        return toSelect;
    }

    /**
     * The control has to be resolved first because every later step reads it. containerInit must
     * come before toolbarInit, because the buttons are looked up inside the container. subViewInit
     * must come before initLegend, because the legend placement adds the sub view's chart view.
     */
    private void init() {
        Config config = GlobalApplication.getInstance().getAppConfig();
        chartControl = (ChartControl) config.getControlById(getControlId());
        containerInit();
        toolbarInit(config);
        subViewInit();
        initLegend();
        subView.setOnChartListener(this);
        subView.createChart(chartControl);
        subView.setChartAxis(chartControl.getChartAxisX(), chartControl.getChartAxisY());
        subView.setChartReplacer(new ChartReplacer(chartControl.getRatesExpression()));
    }

    /**
     * With position NONE the chart fills the container and no legend view is made. Otherwise the
     * legend starts hidden and is placed relative to the chart: after it for RIGHT, before it for
     * LEFT, and below it, centred, in the default case.
     */
    private void initLegend() {
        LinearLayout chartViewContainer = container.findViewById(R.id.chart_container_view);
        chartViewContainer.setBackgroundColor(NorranexApplication.getAppTheme().getBackgroundColor());
        if (ChartUtils.ChartLegendPosition.NONE.equals(chartControl.getLegendPosition())) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            chartViewContainer.addView(subView.getChartView(), param);
        } else {
            // The 4 dp gap between legend and chart is converted to pixels for the current screen
            // density.
            int legendMargin = Utils.getPixelsFromDp(getContext(), 4);
            legendView = new SChartLegendView(getContext());
            legendView.setCustomBackground(chartControl.getLegendBgColor());
            // Hidden until onStartLegendDraw supplies items, so an empty legend never takes space.
            legendView.setVisibility(View.GONE);
            LinearLayout.LayoutParams legendParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            legendParam.gravity = Gravity.CENTER_VERTICAL;
            // A width of 0 with weight 1 lets the chart take whatever width the legend leaves.
            LinearLayout.LayoutParams chartViewParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);

            switch (chartControl.getLegendPosition()) {
            case RIGHT:
                chartViewContainer.setOrientation(LinearLayout.HORIZONTAL);
                legendParam.setMargins(legendMargin, 0, 0, 0);
                legendView.setHasCenter(false);
                chartViewContainer.addView(subView.getChartView(), chartViewParam);
                break;
            case LEFT:
                chartViewContainer.setOrientation(LinearLayout.HORIZONTAL);
                legendParam.setMargins(0, 0, legendMargin, 0);
                legendView.setHasCenter(false);
                chartViewContainer.addView(legendView, legendParam);
                chartViewContainer.addView(subView.getChartView(), chartViewParam);
                // Returns here because the legend was already added before the chart; the shared
                // addView below would add it a second time.
                return;
            default:
                legendParam.setMargins(0, legendMargin, 0, 0);
                legendParam.gravity = Gravity.CENTER_HORIZONTAL;
                // For the stacked layout the weight moves to the height, so the chart fills the
                // space above the legend.
                chartViewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
                // The legend is limited to 2 columns and 2 rows, or 3 and 3 on tablets.
                int colRow = 2;
                if (Utils.isTablet()) {
                    colRow = 3;
                }
                legendView.setMaxColumnCount(colRow);
                legendView.setMaxRowCount(colRow);
                legendView.setHasCenter(true);
                chartViewContainer.addView(subView.getChartView(), chartViewParam);
            }
            chartViewContainer.addView(legendView, legendParam);
        }
    }

    /**
     * Acts only on a real change. The label then names the next action (Disable while on), and the
     * update chain is started or stopped to match.
     */
    private void setAutoRefreshEnabled(boolean refreshEnabled) {
        if (this.autoRefreshEnabled != refreshEnabled) {
            this.autoRefreshEnabled = refreshEnabled;
            toolbarRefreshSwitch.setText(Utils.getLocalString(autoRefreshEnabled ? "autoRefreshButtonOn" : "autoRefreshButtonOff", autoRefreshEnabled ? "Disable auto-refresh" : "Enable auto-refresh"));
            if (autoRefreshEnabled) {
                startDataAutoUpdate();
            } else {
                stopDataAutoUpdate();
            }
        }
    }

    /**
     * Snapshots the chart to a file and offers it through an ACTION_SEND chooser as a FileProvider
     * URI. The read-grant flag lets the receiving app open that URI; if there is no snapshot, a
     * toast is shown instead.
     */
    private void share() {
        File file = getChartBitmapFile();
        if (file == null) {
            Timber.w("Chart image is empty");
            Toast.makeText(getContext(), "Nothing to share", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, FileUtils.convertUriForFileProvider(getContext(), file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getContext().startActivity(intent);
    }

    /**
     * Hides both the chart and the empty message while loading. The progress bar's visibility also
     * acts as the "load running" flag that DataUpdaterRunnable checks.
     */
    private void startUpdate() {
        emptyView.setVisibility(View.GONE);
        container.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void subViewInit() {
        // Any chart type other than BAR or PIE falls back to the line chart.
        switch (chartControl.getChartType()) {
        case BAR:
            subView = new SBarChartView(getContext());
            break;
        case PIE:
            subView = new SPieChartView(getContext());
            break;
        default:
            subView = new SLineChartView(getContext());
            break;
        }
    }

    /**
     * The manual refresh and share buttons are shown only for FRAME controls; FULL_SCREEN controls
     * get the same actions as menu items through getCustomMenuItem. The auto-refresh switch
     * appears for AUTO whatever the control type.
     */
    private void toolbarInit(Config config) {
        if (ControlType.FRAME.equals(chartControl.getControlType()) && ChartUtils.ChartRefresh.MANUAL.equals(chartControl.getShowRefreshButton())) {
            SystemButton button = container.findViewById(R.id.refresh_btn);
            button.setVisibility(View.VISIBLE);
            button.setText(Utils.getLocalString("refreshButton", "Refresh"));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh();
                }
            });
        }
        if (ChartUtils.ChartRefresh.AUTO.equals(chartControl.getShowRefreshButton())) {
            autoRefreshInterval = chartControl.getIntervalRefresh();
            toolbarRefreshSwitch = container.findViewById(R.id.auto_refresh_btn);
            toolbarRefreshSwitch.setVisibility(View.VISIBLE);
            // The view's context must be a NorranexContext for the auto-refresh switch to be set
            // up.
            NorranexResources norranexResources = ((NorranexContext) getContext()).getNorranexResources();
            toolbarRefreshSwitch.setTextSize(TypedValue.COMPLEX_UNIT_PX, norranexResources.getFontSize(config.getInitTextSize()));
            Typeface mainFont = StylingUtils.getTypeFaceOneOf(NorranexApplication.getAppTheme().getGlobalFont(), "Verdana");
            // The text style follows the typeface's own boldness.
            toolbarRefreshSwitch.setTypeface(mainFont, mainFont.isBold() ? Typeface.BOLD : Typeface.NORMAL);
            toolbarRefreshSwitch.setTextColor(NorranexApplication.getAppTheme().getButtonTheme().getTextColor());
            // Runs after the switch is found because setAutoRefreshEnabled writes its text; it
            // also schedules the first refresh right away through handler.post.
            setAutoRefreshEnabled(true);
            toolbarRefreshSwitch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAutoRefreshEnabled(!autoRefreshEnabled);
                }
            });
        }
        if (ControlType.FRAME.equals(chartControl.getControlType()) && chartControl.isSharingEnabled()) {
            SystemButton button = container.findViewById(R.id.share_btn);
            button.setVisibility(View.VISIBLE);
            button.setText(Utils.getLocalString("shareButton", "Share"));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    share();
                }
            });
        }
    }

    /**
     * Returns null when this view is GONE or the chart view gives no drawing cache. The chart
     * view's previous drawing-cache setting is restored after the copy is taken. The file is named
     * after the control id, so later snapshots of the same control reuse that name, and the bitmap
     * is recycled once it has been written.
     */
    public File getChartBitmapFile() {
        final View view = container.findViewById(R.id.chart_view);
        Bitmap bitmap = null;
        if (getVisibility() != GONE) {
            boolean drawingCacheEnabled = view.isDrawingCacheEnabled();
            view.setDrawingCacheEnabled(true);
            Bitmap tmpBitmap = view.getDrawingCache();
            if (tmpBitmap != null){
                bitmap = Bitmap.createBitmap(tmpBitmap);
            }
            view.setDrawingCacheEnabled(drawingCacheEnabled);
        }
        File file = null;
        if (bitmap != null) {
            try {
                file = InternalStorageProvider.getInstance().getAppStorage().downloads().newFile(controlId + ".jpg");
                Utils.saveBitmapToFile(file, bitmap);
            } catch (IOException ex) {
                Timber.e(ex);
            } finally {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        return file;
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public List<CustomMenuItem> getCustomMenuItem() {
        ChartControl chartControl = (ChartControl) GlobalApplication.getInstance().getAppConfig().getControlById(getControlId());
        List<CustomMenuItem> customMenuItems;
        if (ControlType.FULL_SCREEN.equals(chartControl.getControlType())) {
            customMenuItems = new ArrayList<>();
            if (ChartUtils.ChartRefresh.MANUAL.equals(chartControl.getShowRefreshButton())) {
                CustomMenuItem item = new CustomMenuItem();
                item.title = Utils.getLocalString("refreshButton", "Refresh");
                item.action = new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                };
                customMenuItems.add(item);
            }
            if (chartControl.isSharingEnabled()) {
                CustomMenuItem item = new CustomMenuItem();
                item.title = Utils.getLocalString("shareButton", "Share");
                item.action = new Runnable() {
                    @Override
                    public void run() {
                        share();
                    }
                };
                customMenuItems.add(item);
            }
        } else {
            customMenuItems = Collections.emptyList();
        }
        return customMenuItems;
    }

    public DatasourceItem getDatasourceItem() {
        return datasourceItem;
    }

    @Override
    public void getLazyValue(LazyValueCallback callback) {
        Timber.d("getLazyValue");
        if(callback == null) {
            throw new IllegalArgumentException("callback must be not null");
        }
        SFileValue value = getValue();
        if(!value.isEmpty()) {
            File chartImage = getChartBitmapFile();
            if(chartImage != null && chartImage.exists()) {
                this.value.setPath(chartImage.getAbsolutePath());
                this.value.setEmpty(false);
            } else {
                this.value.setEmpty(true);
            }
        }
        callback.onValueReceived(value);
    }

    /**
     * Builds the query for one axis item: aggregates, grouping and the control's sort options are
     * carried over, and the page size is Integer.MAX_VALUE so all rows come back in one page. The
     * columns are narrowed to the axis fields only when some match, and the item's filter is
     * applied by ServerSearchConditionsHelper.
     */
    public SelectDataQuery getSelectQuery(ChartAxisDataItem dataItem, DsSearchFilter filterConditions) {
        int dataSourceId = dataItem.getDataSourceId();

        SelectDataQuery selectDataQuery = new SelectDataQuery();
        selectDataQuery.setDataSourceId(dataSourceId);
        selectDataQuery.setAggregates(dataItem.getAggregates());
        selectDataQuery.setGroupBy(dataItem.getGroupByClause());
        selectDataQuery.setPageSize(Integer.MAX_VALUE);
        selectDataQuery.setSortOptions(chartControl.getServerSortOptions().serverSortOptions);

        List<DataField> selectFields = getDataSourceAxisFields(dataSourceId, dataItem);
        if (!selectFields.isEmpty()) {
            selectDataQuery.setSelectFields(selectFields);
        }

        return ServerSearchConditionsHelper.assignToQuery(selectDataQuery, filterConditions);
    }

    @Override
    public SChartValue getValue() {
        if (value == null) {
            value = new SChartValue(getControlId());
        }
        return value;
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    /**
     * Resumes the update chain on reattach unless the user switched it off. The null guard in
     * startDataAutoUpdate keeps this from creating a second chain when toolbarInit already started
     * one.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ChartUtils.ChartRefresh.AUTO.equals(chartControl.getShowRefreshButton()) && autoRefreshEnabled) {
            startDataAutoUpdate();
        }
    }

    @Override
    public void onDataSourceInvalidated(int dataSourceId, Reason reason, List affectedPrimaryKeys, Map changedFields) {
        ChartControl chartControl = (ChartControl) GlobalApplication.getInstance().getAppConfig().getControlById(getControlId());
        if (dataSourceId == chartControl.getDataSourceId()) {
            if (ViewUtils.isInUIThread()) {
                refresh();
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        }
    }

    @Override
    public void onDestroyView() {
        sViewListener = null;
        compositeDisposable.clear();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (ChartUtils.ChartRefresh.AUTO.equals(chartControl.getShowRefreshButton())) {
            stopDataAutoUpdate();
        }
    }

    @Override
    public void onStartLegendDraw(List<SChartLegendView.LegendItem> legendItems) {
        if (!legendItems.isEmpty() && !ChartUtils.ChartLegendPosition.NONE.equals(chartControl.getLegendPosition())) {
            legendView.setLegendItems(legendItems);
            legendView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onValueTouched(DatasourceItem item) {
        //different action depending on the requirements
    }

    @Override
    public void refresh() {
        startUpdate();
        ChartControl control = (ChartControl) GlobalApplication.getInstance().getAppConfig().getControlById(getControlId());
        if (!ServerSearchConditionsHelper.isFilterReady(value.getDsSearchFilters())) {
            Timber.d("search filter is not ready");
            finishUpdate(true);
            return;
        }
        final PackedDataQuery query = new PackedDataQuery();
        final Map<String, ChartAxisDataItem> dataItems = new LinkedHashMap<>();
        // Each key returned by addQuery maps back to its axis item, so getDataSet can pair every
        // result with its styling.
        for (ChartAxisDataItem item : (List<ChartAxisDataItem>) control.getChartAxisDataItems()) {
            SelectDataQuery selectDataQuery = getSelectQuery(item, value.getDsSearchFilters().get(String.valueOf(item.getDataSourceId())));
            dataItems.put(query.addQuery(selectDataQuery), item);
        }

        compositeDisposable.clear();
        Disposable disposable = Single.<DataSourcePackedRequestResult>create(emitter -> {
            try {
                DataSourcePackedRequestResult result = DataSourceManager.getInstance().packedRequest(query);
                // Checking isDisposed avoids emitting into a subscription that refresh or
                // onDestroyView has already cleared.
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(result);
                }
            } catch (IOException e) {
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .map(queryResult -> getDataSet(dataItems, queryResult))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dataSets -> {
                    boolean empty = dataSets.isEmpty();
                    if (!empty) {
                        subView.setChartDataSets(dataSets);
                    }
                    finishUpdate(empty);
                }, throwable -> {
                    Timber.e(throwable);
                    finishUpdate(true);
                });
        compositeDisposable.add(disposable);
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public void setDatasourceItem(DatasourceItem datasourceItem) {
        this.datasourceItem = datasourceItem;
    }

    @Override
    public void setSViewListener(SViewListener viewListener) {
        this.sViewListener = viewListener;
    }

    public void setValue(SChartValue value) {
        // Needs the control id set first, because it is passed to clone.
        this.value = value.clone(getControlId());
    }

    @Override
    public void setValue(SValue value) {
        // A value that is not an SChartValue fails the cast with ClassCastException.
        setValue((SChartValue)value);
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    /**
     * Uses post rather than postDelayed, so the first refresh runs on the next main-loop turn and
     * the runnable then reposts itself. The null guard stops a second chain.
     */
    public void startDataAutoUpdate() {
        if (dataUpdaterRunnable == null) {
            dataUpdaterRunnable = new DataUpdaterRunnable();
            handler.post(dataUpdaterRunnable);
        }
    }

    public void stopDataAutoUpdate() {
        // The chain only continues through the runnable reposting itself, so removing the queued
        // instance ends it. Resetting the field lets startDataAutoUpdate begin a new chain.
        handler.removeCallbacks(dataUpdaterRunnable);
        dataUpdaterRunnable = null;
    }
}
