/*
 * One named, colored chart series, with line and marker style starting at NONE, plus its list of
 * points. SBarChartView reads each element of that list as a ChartDataValue pair of X and Y. It
 * reads the elements by position, using the first series' length for every series. ChartDataValue
 * holds one such pair, set once in its constructor and only read afterwards.
 */
package com.solrafen.norranex.ui.view.chart;

import com.solrafen.norranex.config.database.entity.value.DsValue;
import com.solrafen.norranex.utils.ChartUtils;

import java.util.List;

class ChartDataSet implements IChartDataSet {
    private int color;
    private String label;
    private ChartUtils.ChartLineType lineType = ChartUtils.ChartLineType.NONE;
    private ChartUtils.ChartMarkerType markerType = ChartUtils.ChartMarkerType.NONE;
    /**
     * Raw list whose elements callers cast to ChartDataValue. Because the bar chart reads entry i
     * of every series for each column, each series needs at least as many entries as the first
     * one.
     */
    private List value;

    public int getColor() {
        return color;
    }

    public String getLabel() {
        return label;
    }

    public ChartUtils.ChartLineType getLineType() {
        return lineType;
    }

    public ChartUtils.ChartMarkerType getMarkerType() {
        return markerType;
    }

    public List getValue() {
        return value;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLineType(ChartUtils.ChartLineType lineType) {
        this.lineType = lineType;
    }

    public void setMarkerType(ChartUtils.ChartMarkerType markerType) {
        this.markerType = markerType;
    }

    public void setValue(List value) {
        this.value = value;
    }

    /**
     * The X and Y values are set only in the constructor; there are no setters.
     */
    public static class ChartDataValue {
        private DsValue valueX;
        private DsValue valueY;

        public ChartDataValue(DsValue valueX, DsValue valueY) {
            this.valueX = valueX;
            this.valueY = valueY;
        }

        public DsValue getValueX() {
            return valueX;
        }

        public DsValue getValueY() {
            return valueY;
        }
    }
}
