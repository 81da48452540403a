/*
 * Draws chart data sets as hellocharts lines, one Line per data set, and hands a legend item per
 * set to the chart listener. The calls are expected in this order: setChartReplacer, then
 * createChart and setChartAxis, then setChartDataSets. The first three install the
 * LineReplacementStrategy and fill chartControl, the axis types and the display flags that
 * setChartDataSets reads. setChartDataSets turns values into points by x axis type, configures
 * both axes, applies the optional y range and reports legendValues. baseValue is shared between
 * the date offset step and the x axis formatter.
 */
package com.solrafen.norranex.ui.view.chart;

import android.content.Context;
import android.graphics.DashPathEffect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.config.ChartAxis;
import com.solrafen.norranex.config.controls.ChartControl;
import com.solrafen.norranex.config.controls.DataType;
import com.solrafen.norranex.config.database.entity.value.DsDateValueBase;
import com.solrafen.norranex.config.database.entity.value.DsNumericValue;
import com.solrafen.norranex.config.values.SCalendarValue;
import com.solrafen.norranex.config.values.SNumericValue;
import com.solrafen.norranex.config.database.entity.value.DsTextValue;
import com.solrafen.norranex.utils.ChartUtils;
import com.solrafen.norranex.utils.StylingUtils;
import com.solrafen.norranex.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import timber.log.Timber;

class SLineChartView extends LineChartView implements IChartSubView {

    private OnChartListener onChartListener;
    /**
     * Cleared and refilled on every setChartDataSets call, and this same list object is the one
     * passed to onStartLegendDraw.
     */
    private List legendValues;
    private ChartReplacer chartReplacer;
    private ChartControl chartControl;

    private DataType xAxisType;
    private DataType yAxisType;
    private String titleAxisX;
    private String titleAxisY;
    private boolean isShiftingAxis;
    private String startValueAxis;
    private String endValueAxis;
    private boolean isVisibleLines;
    private boolean isDrawValuesLabels;
    private boolean isVisibleLabelForSelected;
    /**
     * Epoch milliseconds subtracted from every date point. It is set only while the first data set
     * is processed and kept between calls, so later data sets and DateValueFormatter share one
     * origin.
     */
    private long baseValue;

    public SLineChartView(Context context) {
        super(context);
        titleAxisX = "";
        titleAxisY = "";
        legendValues = new ArrayList();
        isVisibleLines = true;
        isShiftingAxis = false;
        isDrawValuesLabels = false;
        isVisibleLabelForSelected = true;
        baseValue = 0L;
    }

    /**
     * For a TEXT x axis, builds one labelled axis value per entry of the first data set at
     * positions 0, 1, 2 and so on, which are the x positions getPointValues gives TEXT points.
     * Other axis types get an empty list, and hellocharts then generates the axis values. A TEXT
     * axis needs at least one data set.
     */
    private List getLabelsAxis(List<ChartDataSet> setList){
        List axisValues = new ArrayList();

        if(DataType.TEXT.equals(xAxisType)){
            int position = 0;
            ChartDataSet dataSet = setList.get(0);
            List<ChartDataSet.ChartDataValue> values = dataSet.getValue();
            for (ChartDataSet.ChartDataValue value : values) {
                axisValues.add(new AxisValue(position).setLabel(((DsTextValue) value.getValueX()).getValue()));
                position = position + 1;
            }
        }

        return axisValues;
    }

    /**
     * The data set index passed on is found by indexOf, and index 0 is what makes a set the date
     * base, so the first set must be handled before the others, as this loop does.
     */
    private LineChartData getLineDataValue(List<ChartDataSet> setList){
        legendValues.clear();
        List lines = new ArrayList();

        for (ChartDataSet dataSet : setList) {
            List pointValues = getPointValues(dataSet.getValue(), dataSet.getLabel(), setList.indexOf(dataSet));
            Line line = new Line(pointValues);
            line.setColor(dataSet.getColor())
                    .setCubic(false)
                    .setFilled(false)
                    .setHasLabels(isDrawValuesLabels)
                    .setHasLabelsOnlyForSelected(isVisibleLabelForSelected)
                    .setHasLines(isVisibleLines)
                    .setHasPoints(true);
            setLineShape(line, dataSet.getMarkerType());
            setLinePathEffect(line, dataSet.getLineType());

            lines.add(line);
            legendValues.add(new SChartLegendView.LegendItem(dataSet.getColor(), dataSet.getLabel()));
        }

        return new LineChartData(lines);
    }

    /**
     * For each kept value, the x and y are loaded into the shared LineReplacementStrategy before
     * executeExpression produces that point's label, so the setters must run first. Values without
     * a non-null numeric y are dropped.
     */
    private List getPointValues(List<ChartDataSet.ChartDataValue> values, String legendValue, int datasetPosition){
        List pointValues = new ArrayList();
        LineReplacementStrategy strategy = (LineReplacementStrategy) chartReplacer.getReplacementStrategy();
        strategy.setLegend(legendValue);

        if(DataType.TEXT.equals(xAxisType)){
            for (ChartDataSet.ChartDataValue value : values) {
                if(value.getValueY() instanceof DsNumericValue && ((DsNumericValue) value.getValueY()).getValue() != null){
                    DsNumericValue numericY = (DsNumericValue) value.getValueY();

                    strategy.setValueX(xAxisType, value.getValueX());
                    strategy.setValueY(yAxisType, value.getValueY());

                    // x is the value's index in the full list, not among kept points, so a skipped
                    // value leaves a gap and the rest still line up with getLabelsAxis labels.
                    PointValue pointValue = new PointValue(values.indexOf(value), numericY.getValue().floatValue());
                    pointValue.setLabel(chartReplacer.executeExpression());

                    pointValues.add(pointValue);
                }
            }
        } else if (DataType.NUMBER.equals(xAxisType)) {
            for (ChartDataSet.ChartDataValue value : values) {
                if(value.getValueY() instanceof DsNumericValue && ((DsNumericValue) value.getValueY()).getValue() != null
                        && value.getValueX() instanceof DsNumericValue && ((DsNumericValue) value.getValueX()).getValue() != null){
                    DsNumericValue numericX = (DsNumericValue) value.getValueX();
                    DsNumericValue numericY = (DsNumericValue) value.getValueY();

                    strategy.setValueX(xAxisType, value.getValueX());
                    strategy.setValueY(yAxisType, value.getValueY());

                    PointValue pointValue = new PointValue(numericX.getValue().floatValue(), numericY.getValue().floatValue());
                    pointValue.setLabel(chartReplacer.executeExpression());

                    pointValues.add(pointValue);
                }
            }
        } else if (isDateTimeAxis()){
            List<ChartDataSet.ChartDataValue> valueList = new ArrayList();

            for (ChartDataSet.ChartDataValue value : values) {
                if(value.getValueY() instanceof DsNumericValue && value.getValueX() instanceof DsDateValueBase){
                    valueList.add(value);
                }
            }

            // Only the data set at position 0 resets baseValue; every other set is offset against
            // the value it left.
            long[] changedValues = getValuesWithOffsetOfDate(valueList, datasetPosition == 0);
            for (int i = 0; i < changedValues.length; i++) {
                SNumericValue sNumericValue = (SNumericValue) valueList.get(i).getValueY();

                strategy.setValueX(xAxisType, valueList.get(i).getValueX());
                strategy.setValueY(yAxisType, valueList.get(i).getValueY());

                PointValue pointValue = new PointValue(changedValues[i], sNumericValue.doubleValue().floatValue());
                pointValue.setLabel(chartReplacer.executeExpression());

                pointValues.add(pointValue);
            }
        }

        return pointValues;
    }

    // Converts dates to minutes relative to the earliest date of the first data set
    private long[] getValuesWithOffsetOfDate(List<ChartDataSet.ChartDataValue> values, boolean isBase){
        long[] changedValues = new long[values.size()];

        for(int i = 0; i < values.size(); i++) {
            Calendar calendar = ((SCalendarValue) values.get(i).getValueX()).getCalendar();

            // A null calendar leaves the entry at 0 ms, which then takes part in the minimum.
            if (calendar != null)
                changedValues[i] = calendar.getTimeInMillis();
        }

        if(isBase)
            baseValue = minValue(changedValues);


        // Integer division drops partial minutes: with baseValue 1,000,000 and a time of 1,150,000
        // ms the point lands at x = 2.
        for(int i = 0; i < changedValues.length; i++)
            changedValues[i] = (changedValues[i] - baseValue) / 60000;

        return changedValues;
    }

    private boolean isDateTimeAxis(){
        return DataType.DATE.equals(xAxisType)|| DataType.TIME.equals(xAxisType) || DataType.DATETIME.equals(xAxisType);
    }

    /**
     * Returns 0 for an empty array, so an empty first data set makes baseValue 0 and later offsets
     * count from the epoch.
     */
    private long minValue(long[] valueArray){
        if(valueArray.length == 0)
            return 0;
        else {
            long minValue = Long.MAX_VALUE;

            for(long element : valueArray){
                if(element < minValue)
                    minValue = element;
            }

            return minValue;
        }
    }

    /**
     * Only the vertical bounds of the current maximum viewport change. Setting the copy as both
     * maximum and current keeps zoom and scrolling inside the new y range.
     */
    private void resetViewport(float bottom, float top) {
        Viewport v = new Viewport(getMaximumViewport());
        v.bottom = bottom;
        v.top = top;
        setMaximumViewport(v);
        setCurrentViewport(v);
    }

    private void setAxis(LineChartData data, List labelsForAxis){
        Typeface tf = StylingUtils.getTypeFaceOneOf(NorranexApplication.getAppTheme().getGlobalFont(), "Verdana");

        Axis axisX = new Axis();
        // Explicit labels exist only for TEXT x axes, since getLabelsAxis returns nothing
        // otherwise.
        if(!labelsForAxis.isEmpty())
            axisX.setValues(labelsForAxis)
                    .setMaxLabelChars(0);

        axisX.setLineColor(chartControl.getGridColor())
                .setHasLines(true)
                .setTypeface(tf)
                .setTextColor(chartControl.getAxisColor())
                .setName(titleAxisX);

        // Date, time and datetime points are minute offsets, so the formatter gets the same
        // baseValue that getLineDataValue just computed.
        if(DataType.DATETIME.equals(xAxisType) || DataType.TIME.equals(xAxisType) || DataType.DATE.equals(xAxisType))
            axisX.setFormatter(new DateValueFormatter(xAxisType, baseValue));

        data.setAxisXBottom(axisX);

        Axis axisY = new Axis();

        axisY.setHasLines(true)
                .setLineColor(chartControl.getGridColor())
                .setTypeface(tf)
                .setTextColor(chartControl.getAxisColor())
                .setName(titleAxisY);
        data.setValueLabelTypeface(tf);

        data.setAxisYLeft(axisY);

        data.setBaseValue(Float.NEGATIVE_INFINITY);
    }

    /**
     * CIRCLE, RHOMBUS (drawn as DIAMOND) and SQUARE map to shapes; any other marker type hides the
     * points of that line.
     */
    private void setLineShape(Line line, ChartUtils.ChartMarkerType shape) {
        ValueShape valueShape;

        switch (shape){
            case CIRCLE:
                valueShape = ValueShape.CIRCLE;
                break;
            case RHOMBUS:
                valueShape = ValueShape.DIAMOND;
                break;
            case SQUARE:
                valueShape = ValueShape.SQUARE;
                break;
            default:
                line.setHasPoints(false);
                return;
        }

        line.setShape(valueShape);
    }

    /**
     * Dashed draws 10 pixels on and 10 off, dotted 1 on and 10 off; any other line type keeps the
     * solid default.
     */
    private void setLinePathEffect(Line line, ChartUtils.ChartLineType pathEffect){
        if(ChartUtils.ChartLineType.DASHED.equals(pathEffect))
            line.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        else if(ChartUtils.ChartLineType.DOTTED.equals(pathEffect))
            line.setPathEffect(new DashPathEffect(new float[]{1, 10}, 0));
    }

    /**
     * Applies the y axis start and end values only when shifting is enabled. A value that does not
     * parse as a float is logged, and the viewport stays as computed from the data.
     */
    private void setShifting() {
        if(!isShiftingAxis)
            return;

        try {
            resetViewport(Float.parseFloat(startValueAxis), Float.parseFloat(endValueAxis));
        } catch (NumberFormatException e) {
            Timber.e(e.getMessage());
        }
    }

    /**
     * Keeps chartControl for the grid and axis colours that setAxis reads later. Lines are drawn
     * only for the LINE chart type, and other types show points alone. Value labels are either
     * drawn for every point or shown only for the selected one, and selection is enabled only in
     * that second case. A touch reports null to the listener.
     */
    @Override
    public void createChart(ChartControl chartControl) {
        this.chartControl = chartControl;
        setBackgroundColor(chartControl.getGridBgColor());
        isVisibleLines = ChartUtils.ChartType.LINE.equals(chartControl.getChartType());
        isDrawValuesLabels = chartControl.isDrawValues();
        isVisibleLabelForSelected = !isDrawValuesLabels;

        setValueSelectionEnabled(isVisibleLabelForSelected);

        setOnValueTouchListener(new LineChartOnValueSelectListener() {
            @Override
            public void onValueSelected(int lineIndex, int pointIndex, PointValue pointValue) {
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(getZoomLevel() > 1)
            ViewUtils.processInnerScroll(this, event);

        return super.onTouchEvent(event);
    }

    /**
     * A title replaces the stored one only when visible, so a hidden title keeps its earlier
     * value, initially empty. Start and end text stays unparsed until setShifting.
     */
    @Override
    public void setChartAxis(ChartAxis xAxis, ChartAxis yAxis) {
        xAxisType = xAxis.getTypeAxis();
        yAxisType = yAxis.getTypeAxis();

        isShiftingAxis = yAxis.isShiftingAxis();
        startValueAxis = yAxis.getStartValueAxis();
        endValueAxis = yAxis.getEndValueAxis();

        if(xAxis.isTitleVisible())
            titleAxisX = xAxis.getTitleAxis();

        if(yAxis.isTitleVisible())
            titleAxisY = yAxis.getTitleAxis();
    }

    /**
     * Order matters. getLineDataValue sets baseValue before setAxis builds the date formatter.
     * setShifting runs after setLineChartData, so the y range is applied over the viewport taken
     * from the new data.
     */
    @Override
    public void setChartDataSets(List chartDataSets) {
        List labelsAxis = getLabelsAxis(chartDataSets);

        LineChartData data = getLineDataValue(chartDataSets);
        setAxis(data, labelsAxis);

        setLineChartData(data);

        setShifting();
        onChartListener.onStartLegendDraw(legendValues);
    }

    /**
     * getPointValues casts getReplacementStrategy back to LineReplacementStrategy, so this must
     * run before setChartDataSets.
     */
    @Override
    public void setChartReplacer(ChartReplacer chartReplacer) {
        this.chartReplacer = chartReplacer;
        LineReplacementStrategy lineReplacementStrategy = new LineReplacementStrategy();
        this.chartReplacer.setReplacementStrategy(lineReplacementStrategy);
    }

    @Override
    public void setOnChartListener(OnChartListener chartListener) {
        onChartListener = chartListener;
    }

}
