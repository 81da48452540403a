/*
 * Draws data sets as a grouped column chart with the hellocharts library: each X position becomes
 * a column with one subcolumn per data set. The expected order is createChart first (background,
 * label mode, touch listener), then setChartReplacer, setOnChartListener and setChartAxis, and
 * finally setChartDataSets. setChartDataSets builds the X labels from the first data set, builds
 * the columns, attaches the axes, applies an optional fixed Y range and passes the legend items to
 * the listener. The listener, the replacer and chartControl are used without null checks, so they
 * must be set before data arrives.
 */
package com.solrafen.norranex.ui.view.chart;

import android.content.Context;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.config.ChartAxis;
import com.solrafen.norranex.config.controls.ChartControl;
import com.solrafen.norranex.config.controls.DataType;
import com.solrafen.norranex.config.database.entity.value.DsNumericValue;
import com.solrafen.norranex.config.database.entity.value.DsValue;
import com.solrafen.norranex.config.values.SCalendarValue;
import com.solrafen.norranex.config.values.SNumericValue;
import com.solrafen.norranex.config.database.entity.value.DsTextValue;
import com.solrafen.norranex.utils.DateTimeUtils;
import com.solrafen.norranex.utils.StylingUtils;
import com.solrafen.norranex.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

import timber.log.Timber;

class SBarChartView extends ColumnChartView implements IChartSubView {

    private OnChartListener onChartListener;
    private ChartReplacer chartReplacer;
    private ChartControl chartControl;
    /**
     * When values are drawn on every column, labels for the selected value are turned off;
     * createChart keeps the two flags opposite.
     */
    private boolean isDrawValuesLabels = false;
    private boolean isVisibleLabelForSelected = true;
    /**
     * When true, setChartDataSets pins the vertical range to startValueAxis and endValueAxis, both
     * parsed as integers.
     */
    private boolean isShiftingAxis = false;
    private String startValueAxis;
    private String endValueAxis;
    private DataType xAxisType;
    private DataType yAxisType;
    /**
     * The titles stay empty unless the axis config marks its title as visible.
     */
    private String titleAxisX = "";
    private String titleAxisY = "";

    @Override
    public void setChartReplacer(ChartReplacer chartReplacer) {
        this.chartReplacer = chartReplacer;
        // getSubcolumnValue casts the replacer's strategy back to LineReplacementStrategy, so the
        // replacer must keep this strategy type.
        LineReplacementStrategy lineReplacementStrategy = new LineReplacementStrategy();
        this.chartReplacer.setReplacementStrategy(lineReplacementStrategy);
    }

    @Override
    public void setOnChartListener(OnChartListener listener) {
        this.onChartListener = listener;
    }

    public SBarChartView(Context context) {
        super(context);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only when zoomed in past 1.0 is the event also passed to ViewUtils.processInnerScroll;
        // the base handler receives it in every case.
        if (getZoomLevel() > 1.0f) {
            ViewUtils.processInnerScroll(this, event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setChartAxis(ChartAxis xAxis, ChartAxis yAxis) {
        xAxisType = xAxis.getTypeAxis();
        yAxisType = yAxis.getTypeAxis();
        // The shifting flag and the range bounds come only from the Y axis.
        isShiftingAxis = yAxis.isShiftingAxis();
        startValueAxis = yAxis.getStartValueAxis();
        endValueAxis = yAxis.getEndValueAxis();
        if (xAxis.isTitleVisible()) {
            titleAxisX = xAxis.getTitleAxis();
        }
        if (yAxis.isTitleVisible()) {
            titleAxisY = yAxis.getTitleAxis();
        }
    }

    @Override
    public void setChartDataSets(List dataSetList) {
        // The number of labels equals the number of entries in the first data set, and that number
        // is the column count.
        List labels = setLabelsAxis(dataSetList);
        ColumnChartData data = setColumnDataValue(dataSetList, labels.size());

        setAxis(data, labels);

        setColumnChartData(data);
        // Applied after the data is set, so the fixed range acts on the chart that holds the new
        // columns.
        setShifting();
        onChartListener.onStartLegendDraw(getLegendValues(dataSetList));
    }

    /**
     * Builds one legend item per data set, in list order, from its color and label.
     */
    private List getLegendValues(List dataSetList) {
        List legendItems = new ArrayList();
        for (ChartDataSet value : (List<ChartDataSet>) dataSetList) {
            SChartLegendView.LegendItem itemView = new SChartLegendView.LegendItem(value.getColor(), value.getLabel());
            legendItems.add(itemView);
        }
        return legendItems;
    }

    @Override
    public void createChart(ChartControl chartControl) {
        this.chartControl = chartControl;
        setBackgroundColor(chartControl.getGridBgColor());
        isDrawValuesLabels = chartControl.isDrawValues();
        isVisibleLabelForSelected = !isDrawValuesLabels;
        // Selection is enabled only when values are not drawn on every column, so that a tap then
        // shows the label for one value.
        setValueSelectionEnabled(isVisibleLabelForSelected);
        setOnValueTouchListener(new ColumnChartOnValueSelectListener() {
            @Override
            public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
                // Only the fact of a touch is reported; the indices and the touched value are not
                // passed on.
                onChartListener.onValueTouched(null);
            }

            @Override
            public void onValueDeselected() {

            }
        });
    }

    @Override
    public View getChartView() {
        return this;
    }

    private List setLabelsAxis(List dataSetList) {
        List axisXValues = new ArrayList<>();
        // Only the first data set supplies the X labels; an empty dataSetList throws
        // IndexOutOfBoundsException here.
        List<ChartDataSet.ChartDataValue> entries = ((ChartDataSet) dataSetList.get(0)).getValue();
        for (ChartDataSet.ChartDataValue entry : entries) {
            String label = getValueForSValue(entry.getValueX(), xAxisType);
            // indexOf uses equals, which ChartDataValue does not override, so each distinct entry
            // gets its own position 0, 1, 2 and so on as the axis value.
            AxisValue axisValue = new AxisValue(entries.indexOf(entry)).setLabel(label);
            axisXValues.add(axisValue);
        }
        return axisXValues;
    }

    /**
     * Returns "" when the value's class does not match the axis type or the calendar is null. On
     * any other axis type the value must be a DsTextValue, or the cast fails.
     */
    private String getValueForSValue(DsValue s, DataType dataType) {
        String res = "";
        switch (dataType) {
            case NUMBER:
                if (s instanceof SNumericValue) {
                    res = s.toString();
                }
                break;
            case DATETIME:
            case DATE:
            case TIME:
                if (s instanceof SCalendarValue) {
                    if(((SCalendarValue) s).getCalendar() != null) {
                        Date date = ((SCalendarValue) s).getCalendar().getTime();
                        res = DateTimeUtils.convertDateToLocalString(date, dataType);
                    }
                }
                break;
            default:
                res = ((DsTextValue) s).getValue();
                break;
        }
        return res;
    }

    private void setAxis(ColumnChartData data, List xLabels) {
        // The typeface is picked by StylingUtils from the theme's global font and "Verdana"; the
        // same typeface serves both axes and the value labels.
        Typeface typeface = StylingUtils.getTypeFaceOneOf(NorranexApplication.getAppTheme().getGlobalFont(), "Verdana");

        // Both axes are attached only when there is at least one X label; otherwise both are
        // removed.
        if (!xLabels.isEmpty()) {
            Axis axisX = new Axis();
            axisX.setValues(xLabels)
                    .setMaxLabelChars(0)
                    .setName(titleAxisX)
                    .setLineColor(chartControl.getGridColor())
                    .setTextColor(chartControl.getAxisColor())
                    .setTypeface(typeface)
                    .setHasLines(true);
            data.setAxisXBottom(axisX);
            Axis axisY = new Axis()
                    .setName(titleAxisY)
                    .setLineColor(chartControl.getGridColor())
                    .setTextColor(chartControl.getAxisColor())
                    .setTypeface(typeface)
                    .setHasLines(true);
            data.setValueLabelTypeface(typeface);
            data.setAxisYLeft(axisY);
        } else {
            data.setAxisYLeft(null);
            data.setAxisXBottom(null);
        }
    }

    private ColumnChartData setColumnDataValue(List dataSetList, int labelSize) {
        // For column i, entry i is taken from every data set. For example, two data sets of three
        // points give three columns of two subcolumns each.
        List columnList = new ArrayList(labelSize);
        for (int i = 0; i < labelSize; i++) {
            List subColumnValues = new ArrayList();
            for (ChartDataSet dataSet : (List<ChartDataSet>) dataSetList) {
                subColumnValues.add(getSubcolumnValue(((ChartDataSet.ChartDataValue) dataSet.getValue().get(i)), dataSet.getColor(), dataSet.getLabel()));
            }

            Column column = new Column(subColumnValues)
                    .setHasLabels(isDrawValuesLabels)
                    .setHasLabelsOnlyForSelected(isVisibleLabelForSelected);
            columnList.add(column);
        }
        return new ColumnChartData(columnList);
    }

    private SubcolumnValue getSubcolumnValue(ChartDataSet.ChartDataValue chartDataValue, int color, String label) {
        // The strategy is shared by all subcolumns, so legend, X and Y must be set right before
        // executeExpression for each value, or the label would use the previous value's data.
        LineReplacementStrategy strategy = (LineReplacementStrategy) chartReplacer.getReplacementStrategy();
        strategy.setLegend(label);
        float valueY = 0.0f;
        String parsedLabel = "";
        // Height and label are filled in only for a "numeric" Y value on a NUMBER Y axis; every
        // other case gives a bar of height 0 with an empty label.
        if ("numeric".equals(chartDataValue.getValueY().getType())) {
            if (DataType.NUMBER.equals(yAxisType)) {
                DsNumericValue sValue = (DsNumericValue) chartDataValue.getValueY();
                valueY = sValue.getValue().floatValue();

                strategy.setValueX(xAxisType, chartDataValue.getValueX());
                strategy.setValueY(yAxisType, chartDataValue.getValueY());
                parsedLabel = chartReplacer.executeExpression();
            }
        }
        SubcolumnValue subcolumnValue = new SubcolumnValue(valueY, color);
        subcolumnValue.setLabel(parsedLabel);
        return subcolumnValue;
    }

    private void setShifting() {
        if (!isShiftingAxis) {
            return;
        }
        try {
            // For example, "0" and "100" set the vertical range to 0 to 100. A non-integer or null
            // string throws NumberFormatException, which is logged, and the viewport is left
            // unchanged.
            int minViewport = Integer.parseInt(startValueAxis);
            int maxViewport = Integer.parseInt(endValueAxis);
            resetViewport(minViewport, maxViewport);
        } catch (NumberFormatException e) {
            Timber.e(e.getMessage());
        }
    }

    private void resetViewport(int min, int max) {
        // Limit the vertical range of both the maximum and the current viewport
        final Viewport v = new Viewport(getMaximumViewport());
        v.bottom = min;
        v.top = max;
        setMaximumViewport(v);
        setCurrentViewport(v);
    }
}
