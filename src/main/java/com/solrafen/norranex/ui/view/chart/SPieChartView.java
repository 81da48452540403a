/*
 * Draws the first data set as a hellocharts pie, with one slice per text label that has a numeric
 * value, and passes a legend item per slice to the chart listener. setChartReplacer must install
 * the PieReplacementStrategy, and setChartAxis must set the axis types, before setChartDataSets.
 * setChartDataSets builds slices in setChartAxisValue and hands them to setChartData. createChart
 * supplies the label mode and the optional label-to-colour map that getColor reads.
 */
package com.solrafen.norranex.ui.view.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.ChartAxis;
import com.solrafen.norranex.config.controls.ChartControl;
import com.solrafen.norranex.config.controls.DataType;
import com.solrafen.norranex.config.database.entity.value.DsNumericValue;
import com.solrafen.norranex.config.values.SNumericValue;
import com.solrafen.norranex.config.database.entity.value.DsTextValue;
import com.solrafen.norranex.ui.NorranexContext;
import com.solrafen.norranex.utils.ChartUtils;
import com.solrafen.norranex.utils.StylingUtils;
import com.solrafen.norranex.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

class SPieChartView extends PieChartView implements IChartSubView {

    private OnChartListener onChartListener;
    private List legendValues;
    private ChartReplacer chartReplacer;

    private DataType xAxisType;
    private DataType yAxisType;
    private boolean hasLabels;
    private boolean hasLabelForSelected;

    /**
     * Optional label-to-colour map; when null, colours come from the palette by position.
     */
    private Map colorsMap;

    public SPieChartView(Context context) {
        super(context);
        legendValues = new ArrayList();
        hasLabels = false;
        hasLabelForSelected = true;
    }

    // Returns one percent of the sum of absolute values
    private float calculatePercent(List<ChartDataSet.ChartDataValue> dataSetList){
        // Values 30, -10 and 60 sum to 100, giving 1.0, so a value of 30 becomes 30 percent. Null,
        // non-numeric, infinite and NaN values add nothing.
        float sum = 0.0f;

        for (ChartDataSet.ChartDataValue value : dataSetList) {
            if(value.getValueY() instanceof DsNumericValue
                    && ((DsNumericValue) value.getValueY()).getValue() != null) {
                float numericFloat = ((DsNumericValue) value.getValueY()).getValue().floatValue();

                if(Float.isInfinite(numericFloat) || Float.isNaN(numericFloat))
                    continue;

                sum += Math.abs(numericFloat);
            }
        }

        return sum / 100;
    }

    /**
     * A label missing from a non-null map gets a new random colour on each call, so its colour can
     * change between redraws.
     */
    private int getColor(String labelValue, int position) {
        if(colorsMap == null)
            return ChartUtils.getColor(position);

        if (colorsMap.containsKey(labelValue)){
            return (Integer) colorsMap.get(labelValue);
        }

        return ChartUtils.generateRandomColor();
    }

    private List setChartAxisValue(ChartDataSet dataSet){
        legendValues.clear();
        List slices = new ArrayList();

        // Only a TEXT x axis with a NUMBER y axis yields slices; any other pair leaves the list
        // empty, and setChartData then sets an empty pie.
        if(DataType.TEXT.equals(xAxisType) && DataType.NUMBER.equals(yAxisType)){

            List<ChartDataSet.ChartDataValue> values = dataSet.getValue();
            float percent = calculatePercent(values);
            PieReplacementStrategy pieReplacementStrategy = (PieReplacementStrategy) chartReplacer.getReplacementStrategy();

            for (ChartDataSet.ChartDataValue value : values) {
                if(value.getValueY() instanceof DsNumericValue && ((DsNumericValue) value.getValueY()).getValue() != null){
                    SNumericValue sNumericValue = (SNumericValue) value.getValueY();
                    float numeric = sNumericValue.doubleValue().floatValue();
                    pieReplacementStrategy.setValueY(yAxisType, value.getValueY());
                    pieReplacementStrategy.setValueX(xAxisType, value.getValueX());
                    // The signed value is divided by the absolute total, so a negative value gets
                    // a negative percent. A zero total gives infinity or NaN here, which becomes
                    // 0.
                    float rPercent = numeric / percent;
                    if (Float.isInfinite(rPercent) || Float.isNaN(rPercent))
                        rPercent = 0.0f;
                    pieReplacementStrategy.setPercent(rPercent);

                    String labelValue = ((DsTextValue) value.getValueX()).getValue();
                    // The palette position is the index in the full value list, so values skipped
                    // above still count.
                    int color = getColor(labelValue, values.indexOf(value));

                    // The slice size is the raw value, and its label comes from the replacer after
                    // x, y and percent are set.
                    SliceValue sliceValue = new SliceValue(sNumericValue.doubleValue().floatValue(), color)
                            .setLabel(chartReplacer.executeExpression())
                            .setTarget(20);
                    slices.add(sliceValue);

                    legendValues.add(new SChartLegendView.LegendItem(color, labelValue));
                }
            }
        }

        return slices;
    }

    private void setChartData(List slices){
        final PieChartData data;
        if(!slices.isEmpty()){
            data = new PieChartData(slices);
            data.setHasLabels(hasLabels);
            data.setHasLabelsOnlyForSelected(hasLabelForSelected);
            Typeface tf = StylingUtils.getTypeFaceOneOf(NorranexApplication.getAppTheme().getGlobalFont(), "Verdana");
            data.setValueLabelTypeface(tf);
            data.setValueLabelsTextColor(Color.WHITE);
            // Requires the view's context to be a NorranexContext; any other context fails this
            // cast.
            NorranexContext norranexContext = (NorranexContext) getContext();
            int fontSize = (int) norranexContext.getNorranexResources().getFontSize(GlobalApplication.getInstance().getAppConfig().getInitTextSize());
            // The theme's initial text size, taken as pixels, is converted to dp for the slice
            // labels.
            data.setValueLabelTextSize(lecho.lib.hellocharts.util.ChartUtils.px2dp(getResources().getDisplayMetrics().density, fontSize));
            // Labels stay inside slices and no centre hole is drawn, so the pie is solid.
            data.setHasLabelsOutside(false);
            data.setHasCenterCircle(false);
        } else data = new PieChartData();

        setPieChartData(data);
    }

    @Override
    public void createChart(ChartControl chartControl) {
        // Value labels are either always drawn or shown only for the selected slice, and selection
        // is enabled only in that second case. A fill ratio of 1.0 lets the pie use the full view.
        hasLabels = chartControl.isDrawValues();
        colorsMap = chartControl.getPieColorsMap();
        hasLabelForSelected = !hasLabels;

        setValueSelectionEnabled(hasLabelForSelected);
        setCircleFillRatio(1.0f);
        setOnValueTouchListener(new PieChartOnValueSelectListener() {
            @Override
            public void onValueSelected(int arcIndex, SliceValue sliceValue) {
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
        // Unlike the line chart, inner scroll handling runs on every touch, whatever the zoom.
        ViewUtils.processInnerScroll(this, event);

        return super.onTouchEvent(event);
    }

    @Override
    public void setChartAxis(ChartAxis xAxis, ChartAxis yAxis) {
        xAxisType = xAxis.getTypeAxis();
        yAxisType = yAxis.getTypeAxis();
    }

    @Override
    public void setChartDataSets(List chartDataSets) {
        // Only the first data set is drawn, so the list must hold at least one.
        List chartAxisValue = setChartAxisValue((ChartDataSet) chartDataSets.get(0));
        setChartData(chartAxisValue);
        onChartListener.onStartLegendDraw(legendValues);
    }

    @Override
    public void setChartReplacer(ChartReplacer chartReplacer) {
        this.chartReplacer = chartReplacer;
        PieReplacementStrategy pieReplacementStrategy = new PieReplacementStrategy();
        this.chartReplacer.setReplacementStrategy(pieReplacementStrategy);
    }

    @Override
    public void setOnChartListener(OnChartListener chartListener) {
        onChartListener = chartListener;
    }

}
