/*
 * Chart form control built from a JSON chart definition. The constructor sets defaults, and
 * parseFromJson then copies each key that is present into fields for chart type, legend, axes,
 * data series, colours, refresh and sort options. Series become ChartAxisDataItem objects, and
 * getServerSearchOption gathers their server search conditions, keyed by data source id, for
 * server-side filtering. Pie slice colours are kept in a map from value text to colour int.
 */
package com.solrafen.norranex.config.controls;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.ChartAxis;
import com.solrafen.norranex.config.ChartAxisDataItem;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.FieldId;
import com.solrafen.norranex.config.ServerSortConditions;
import com.solrafen.norranex.config.datasource.ServerSearchConditions;
import com.solrafen.norranex.config.parsers.ColorParser;
import com.solrafen.norranex.config.parsers.ServerSortConditionsParser;
import com.solrafen.norranex.interfaces.ServerFilteredControl;
import com.solrafen.norranex.utils.ChartUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class ChartControl extends FormInput implements ServerFilteredControl, HasFieldId {
    private ChartUtils.ChartType chartType;
    private ChartUtils.ChartLegendPosition legendPosition;
    private ChartAxis chartAxisX;
    private ChartAxis chartAxisY;
    /**
     * Raw list of ChartAxisDataItem; getServerSearchOption casts each element to that type.
     */
    private List chartAxisDataItems;
    private ServerSortConditions serverSortOptions;
    private Map colorsMap;
    private ChartUtils.ChartRefresh showRefreshButton;
    /**
     * Stays 0 when intervalRefresh is absent.
     */
    private int intervalRefresh;
    private String emptyDataMessage;

    private boolean isDrawValues;
    private int axisColor;
    private int gridColor;
    private int gridBgColor;
    private int legendBgColor;
    private int dataSourceId;
    private String chartTitle;
    /**
     * Null unless ratesContent is present, while most other strings here start empty.
     */
    private String ratesExpression;

    private FieldId fieldId;

    public ChartControl(NorranexButton button, JsonObject chartJson, Config config) {
        super(button);
        // Defaults are set before parsing so that absent keys leave usable values: empty strings,
        // an empty series list and an empty colour map instead of null.
        fieldId = FieldId.EMPTY;
        serverSortOptions = new ServerSortConditions();
        emptyDataMessage = "";
        chartTitle = "";
        chartAxisDataItems = new ArrayList();
        colorsMap = new HashMap();
        parseFromJson(chartJson, config);
    }

    /**
     * A missing chartType or legendPosition is only logged and leaves that field null; other
     * absent keys keep their defaults. A value of the wrong JSON kind, such as a colour given as a
     * string, makes Gson throw. Nothing here catches it, so the exception leaves the constructor.
     */
    private void parseFromJson(JsonObject jObj, Config config) {
        JsonElement chartTypeJo = jObj.get("chartType");
        if (chartTypeJo != null) {
            chartType = ChartUtils.ChartType.fromString(chartTypeJo.getAsString());
        } else {
            Timber.e("Missed chartType");
        }

        final JsonElement legendPositionJo = jObj.get("legendPosition");
        if (legendPositionJo != null) {
            legendPosition = ChartUtils.ChartLegendPosition.fromString(legendPositionJo.getAsString());
        } else {
            Timber.e("Missed legendPosition");
        }

        final JsonElement showRefreshButtonJo = jObj.get("refreshData");
        if (showRefreshButtonJo != null) {
            showRefreshButton = ChartUtils.ChartRefresh.fromString(showRefreshButtonJo.getAsString());
        }

        final JsonElement emptyDataMessageJo = jObj.get("emptyDataMessage");
        if (emptyDataMessageJo != null) {
            emptyDataMessage = emptyDataMessageJo.getAsString();
        }

        final JsonElement contentJo = jObj.get("ratesContent");
        if (contentJo != null) {
            ratesExpression = contentJo.getAsString();
        }

        final JsonElement isSharingEnabledJo = jObj.get("isSharingEnabled");
        if (isSharingEnabledJo != null) {
            // Only the integer 1 turns sharing on, so 0 or 2 give false. A non-numeric value
            // throws.
            setSharingEnabled(jObj.get("isSharingEnabled").getAsInt() == 1);
        }

        final JsonElement chartTitleJo = jObj.get("chartTitle");
        if (chartTitleJo != null) {
            chartTitle = chartTitleJo.getAsString();
        }

        final JsonElement intervalRefreshJo = jObj.get("intervalRefresh");
        if (intervalRefreshJo != null) {
            intervalRefresh = intervalRefreshJo.getAsInt();
        }
        final JsonElement isDrawValuesJo = jObj.get("isDrawValues");
        if (isDrawValuesJo != null) {
            isDrawValues = 1 == isDrawValuesJo.getAsInt();
        }
        final JsonElement axisXElement = jObj.get("xAxis");
        // An axis is parsed only when its value is a JSON object. A JSON null or any other kind
        // leaves the axis null with no error.
        if (axisXElement != null && !axisXElement.isJsonNull() && axisXElement.isJsonObject()) {
            chartAxisX = ChartAxis.parseChartAxis(axisXElement.getAsJsonObject());
        }
        final JsonElement axisYElement = jObj.get("yAxis");
        if (axisYElement != null && !axisYElement.isJsonNull() && axisYElement.isJsonObject()) {
            chartAxisY = ChartAxis.parseChartAxis(axisYElement.getAsJsonObject());
        }
        final JsonElement chartDataArrayJo = jObj.get("chartAxisData");
        if (chartDataArrayJo != null) {
            List<JsonObject> jsonObjectList = new ArrayList<>();
            // Accepts either an array of objects or a single object. Any other kind gives an empty
            // list, which still goes to parseChartAxisData, and its result replaces the default
            // list.
            if (chartDataArrayJo.isJsonArray()) {
                JsonArray jArr = chartDataArrayJo.getAsJsonArray();
                for (int i = 0; i < jArr.size(); i++) {
                    jsonObjectList.add(jArr.get(i).getAsJsonObject());
                }
            } else if (chartDataArrayJo.isJsonObject()) {
                jsonObjectList.add(chartDataArrayJo.getAsJsonObject());
            }
            chartAxisDataItems = ChartAxisDataItem.parseChartAxisData(jsonObjectList, config);
        }

        final JsonElement axisesColorJo = jObj.get("axisesColor");
        if (axisesColorJo != null) {
            axisColor = ColorParser.jsonToColor(axisesColorJo.getAsJsonObject());
        }
        final JsonElement gridColorJo = jObj.get("gridLinesColor");
        if (gridColorJo != null) {
            gridColor = ColorParser.jsonToColor(gridColorJo.getAsJsonObject());
        }
        final JsonElement gridBGColorJo = jObj.get("gridBGColor");
        if (gridBGColorJo != null) {
            gridBgColor = ColorParser.jsonToColor(gridBGColorJo.getAsJsonObject());
        }
        final JsonElement legendBGColorJo = jObj.get("legendBGColor");
        if (legendBGColorJo != null) {
            legendBgColor = ColorParser.jsonToColor(legendBGColorJo.getAsJsonObject());
        }
        // Runs even when chartSortOptions is absent, passing null, so the value set in the
        // constructor is always replaced by what the parser returns.
        serverSortOptions = ServerSortConditionsParser.parseServerSortConditions(jObj.get("chartSortOptions"));
        final JsonElement colorsMapJa = jObj.get("pieColors");
        if (colorsMapJa != null) {
            parsePieColors(colorsMapJa);
        }
    }

    /**
     * Accepts an array or a single object, as chartAxisData does. Entries that lack valueText or
     * valueColor are skipped. A repeated valueText overwrites the earlier colour; for example, two
     * entries for "Yes" keep the second colour.
     */
    private void parsePieColors(JsonElement colorsMapJa) {
        List<JsonObject> listOfObject = new ArrayList<>();
        if (colorsMapJa.isJsonArray()) {
            JsonArray jArr = colorsMapJa.getAsJsonArray();
            for (int i = 0; i < jArr.size(); i++) {
                listOfObject.add(jArr.get(i).getAsJsonObject());
            }
        } else if (colorsMapJa.isJsonObject()) {
            listOfObject.add(colorsMapJa.getAsJsonObject());
        }

        if (!listOfObject.isEmpty()) {
            for (JsonObject object : listOfObject) {
                JsonElement text = object.get("valueText");
                JsonElement color = object.get("valueColor");
                if (text != null && color != null) {
                    String valueText = text.getAsString();
                    int valueColor = ColorParser.jsonToColor(color.getAsJsonObject());
                    colorsMap.put(valueText, valueColor);
                }
            }
        }
    }

    public int getAxisColor() {
        return axisColor;
    }

    public List getChartAxisDataItems() {
        return chartAxisDataItems;
    }

    public ChartAxis getChartAxisX() {
        return chartAxisX;
    }

    public ChartAxis getChartAxisY() {
        return chartAxisY;
    }

    public String getChartTitle() {
        return chartTitle;
    }

    public ChartUtils.ChartType getChartType() {
        return chartType;
    }

    public int getDataSourceId() {
        return dataSourceId;
    }

    public String getEmptyDataMessage() {
        return emptyDataMessage;
    }

    @Override
    public FieldId getFieldId() {
        return fieldId;
    }

    public int getGridBgColor() {
        return gridBgColor;
    }

    public int getGridColor() {
        return gridColor;
    }

    public int getIntervalRefresh() {
        return intervalRefresh;
    }

    public int getLegendBgColor() {
        return legendBgColor;
    }

    public ChartUtils.ChartLegendPosition getLegendPosition() {
        return legendPosition;
    }

    public Map getPieColorsMap() {
        return colorsMap;
    }

    public String getRatesExpression() {
        return ratesExpression;
    }

    /**
     * Builds a new map from each series' data source id, as a string, to that series' search
     * conditions, and leaves out series without conditions. Two series on the same data source
     * give one entry, and the later one wins; for example, ids 4, 7, 4 yield the keys "4" and "7",
     * with "4" holding the third series' conditions.
     */
    @Override
    public Map getServerSearchOption() {
        Map resMap = new HashMap();
        if ((chartAxisDataItems != null) && (!chartAxisDataItems.isEmpty())) {
            for (Object obj1 : chartAxisDataItems) {
                ChartAxisDataItem caItem = (ChartAxisDataItem) obj1;
                ServerSearchConditions condition = caItem.getServerSearchOptions();
                if (condition != null) {
                    resMap.put(String.valueOf(caItem.getDataSourceId()), condition);
                }
            }
        }
        return resMap;
    }

    public ServerSortConditions getServerSortOptions() {
        return serverSortOptions;
    }

    public ChartUtils.ChartRefresh getShowRefreshButton() {
        return showRefreshButton;
    }

    public boolean isDrawValues() {
        return isDrawValues;
    }

    /**
     * Replaces the FieldId.EMPTY default; the JSON parse never sets this field.
     */
    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }
}
