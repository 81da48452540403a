/*
 * Configures a choice-list input from JSON: the constructor lets the superclass read its part,
 * then parseFromJson fills this class's fields. The useOptionsDataSource key chooses where the
 * options come from. One source is a data source, described by a ChoiceFromDBOptions whose search,
 * request-parameter and sort conditions are parsed against the matching data source in Config. The
 * other is an ordered set of strings taken straight from the JSON. The overridden
 * getServerSearchOption passes the data-source search conditions on to callers.
 */
package com.solrafen.norranex.config.controls;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.FieldId;
import com.solrafen.norranex.config.parsers.ServerRequestParamParser;
import com.solrafen.norranex.config.parsers.ServerSearchConditionsParser;
import com.solrafen.norranex.config.parsers.ServerSortConditionsParser;
import com.solrafen.norranex.interfaces.HasDefaultValueByFormula;
import com.solrafen.norranex.interfaces.ServerFilteredControl;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class MultipleChoiceList extends LoginSignUpInput implements HasFieldId, ServerFilteredControl, HasPaymentField,
        HasDefaultValueByFormula {
    private SelectionType selectionType = SelectionType.SINGLE;
    private Set options = new LinkedHashSet();
    private FieldId fieldId = FieldId.EMPTY;
    private String placeHolder = "";
    /**
     * Null until parseFromJson runs; it is then set through setDelimiter, so a non-empty value
     * always ends with a space.
     */
    private String delimiter;
    /**
     * Starts as an empty options object and is replaced only in the data-source branch of
     * parseFromJson, so a static-list control keeps this default.
     */
    private ChoiceFromDBOptions dbOptions = new ChoiceFromDBOptions();
    private ChoiceListSource choiceListSource = ChoiceListSource.STATIC_LIST;
    private ViewMode viewMode = ViewMode.STANDARD;
    private boolean allowAddOptions;
    private Instructions instructions;
    private String defaultValue = "";
    private String inputThemeName;
    private String paymentFieldType = "_dontuse_";

    /**
     * Field initializers have already run when parseFromJson is called, so the values it reads
     * overwrite the defaults above.
     */
    public MultipleChoiceList(NorranexButton norranexButton, JsonObject json, Config config) {
        super(norranexButton, json);

        parseFromJson(json, config);
    }

    public enum SelectionType {
        SINGLE, MULTIPLE
    }

    public enum ChoiceListSource {
        DATA_SOURCE, STATIC_LIST
    }

    public enum ViewMode {
        STANDARD, EXTENDED
    }

    public ChoiceListSource getChoiceListSource() {
        return choiceListSource;
    }

    public ChoiceFromDBOptions getDbOptions() {
        return dbOptions;
    }

    @Override
    public String getDefaultValue() {
        return defaultValue;
    }

    public String getDelimiter() {
        return delimiter;
    }

    @Override
    public FieldId getFieldId() {
        return fieldId;
    }

    public String getInputThemeName() {
        return inputThemeName;
    }


    public Instructions getInstructions() {
        return instructions;
    }

    public Set getOptions() {
        return options;
    }

    @Override
    public String getPaymentFieldType() {
        return paymentFieldType;
    }

    public String getPlaceHolder() {
        return placeHolder;
    }

    public SelectionType getSelectionType() {
        return selectionType;
    }

    /**
     * Returns a one-entry map under the literal key "null" whose value is the data-source search
     * conditions; it returns null only when dbOptions was set to null through setDbOptions.
     */
    @Override
    public Map getServerSearchOption() {
        if (dbOptions == null) {
            return null;
        }
        return Collections.singletonMap("null", dbOptions.getServerSearchOptions());
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    public boolean isAllowAddOptions() {
        return allowAddOptions;
    }


    public void parseFromJson(JsonObject json, Config config) {
        JsonElement selectionTypeJe = json.get("selectionType");
        // A missing key or exactly "single" gives SINGLE; any other string, such as "multiple",
        // gives MULTIPLE.
        this.setSelectionType(selectionTypeJe == null || "single".equals(selectionTypeJe.getAsString())
                ? SelectionType.SINGLE : SelectionType.MULTIPLE);
        JsonElement viewModeJe = json.get("viewMode");
        // Only the exact text "Extended View" selects EXTENDED; a missing key or any other text
        // stays STANDARD.
        this.setViewMode(viewModeJe != null && "Extended View".equals(viewModeJe.getAsString())
                ? ViewMode.EXTENDED : ViewMode.STANDARD);

        // Data-source mode needs useOptionsDataSource equal to 1; optionDataSourceId and
        // bindingFieldId are then read without a presence check, so both keys must be in the JSON.
        if (json.get("useOptionsDataSource") != null && json.get("useOptionsDataSource").getAsInt() == 1) {
            this.setChoiceListSource(ChoiceListSource.DATA_SOURCE);
            ChoiceFromDBOptions dbOptions = new ChoiceFromDBOptions();
            dbOptions.setDataSourceId(json.get("optionDataSourceId").getAsInt());
            dbOptions.setFieldId(json.get("bindingFieldId").getAsString());
            if(json.get("multiChoiceParentControl")!=null) {
                dbOptions.setParentMultipleInputId(json.get("multiChoiceParentControl").getAsString());
            }
            JsonObject filterOpt = null;
            if (json.has("listSearchOptions") && !json.get("listSearchOptions").isJsonNull()) {
                filterOpt = json.get("listSearchOptions").getAsJsonObject();
            }
            if (filterOpt != null && !filterOpt.isJsonNull()) {
                // Search conditions and then request parameters are parsed against the data source
                // found by the id set above, so setDataSourceId must run first; setRequestParams
                // is called on the conditions object just created.
                dbOptions.setServerSearchOptions(ServerSearchConditionsParser.parseServerConditions(filterOpt, config.getDataSourceById(dbOptions.getDataSourceId())));
                dbOptions.getServerSearchOptions().setRequestParams(ServerRequestParamParser.parseRequestParams(filterOpt, config.getDataSourceById(dbOptions.getDataSourceId())));
            }

            dbOptions.setSortOptions(ServerSortConditionsParser.parseServerSortConditions(json.get("listSortOptions")).serverSortOptions);

            this.setDbOptions(dbOptions);
        } else {
            this.setChoiceListSource(ChoiceListSource.STATIC_LIST);
            // Static mode reads allowAddOptions and options without presence checks;
            // allowAddOptions is true only for the string "1".
            this.setAllowAddOptions("1".equals(json.get("allowAddOptions").getAsString()));
            JsonArray array = json.get("options").getAsJsonArray();
            // A LinkedHashSet drops repeats while keeping order: ["a", "b", "a"] becomes {a, b}.
            Set options = new LinkedHashSet();
            for (JsonElement el : array) {
                options.add(el.getAsString());
            }

            this.setOptions(options);
        }

        JsonElement delimiterJe = json.get("delimiter");
        // A missing delimiter defaults to ", ", which setDelimiter keeps unchanged.
        this.setDelimiter(delimiterJe != null ? delimiterJe.getAsString() : ", ");

        // In data-source mode with listSearchOptions present, request params are parsed again from
        // the same object and set once more on the search conditions created earlier.
        if (choiceListSource == ChoiceListSource.DATA_SOURCE&&json.has("listSearchOptions")
                && !json.get("listSearchOptions").isJsonNull()) {
            JsonObject filterOpt2 = json.get("listSearchOptions").getAsJsonObject();
            dbOptions.getServerSearchOptions().setRequestParams(ServerRequestParamParser.parseRequestParams(filterOpt2, config.getDataSourceById(dbOptions.getDataSourceId())));
        }
        // Instructions, default value and theme name change only when their keys are present, so
        // calling this public method a second time keeps earlier values for keys that are absent.
        if (json.has("instructions")) {
            instructions = Instructions.fromJson(json.getAsJsonObject("instructions"));
        }
        JsonElement jsonDefaultValue = json.get("default");
        if (jsonDefaultValue != null) {
            defaultValue = jsonDefaultValue.getAsString();
        }
        if (json.has("inputTheme")) {
            inputThemeName = json.get("inputTheme").getAsString();
        }
        setPaymentFieldType(PaymentField.parseFromJson(json));
    }

    public void setAllowAddOptions(boolean allowAddOptions) {
        this.allowAddOptions = allowAddOptions;
    }

    public void setChoiceListSource(ChoiceListSource choiceListSource) {
        this.choiceListSource = choiceListSource;
    }

    public void setDbOptions(ChoiceFromDBOptions dbOptions) {
        this.dbOptions = dbOptions;
    }

    /**
     * A non-empty delimiter gets one trailing space unless it already ends with one: "," becomes
     * ", ", while " | " is kept; an empty string stays empty.
     */
    public void setDelimiter(String delimiter) {
        if (delimiter.length() > 0 && !delimiter.endsWith(" ")) {
            delimiter = delimiter + " ";
        }
        this.delimiter = delimiter;
    }

    public void setFieldId(FieldId id) {
        this.fieldId = id;
    }

    public void setOptions(Set options) {
        this.options = options;
    }

    public void setPaymentFieldType(String paymentFieldType) {
        this.paymentFieldType = paymentFieldType;
    }

    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
    }

    public void setSelectionType(SelectionType selectionType) {
        this.selectionType = selectionType;
    }

    public void setViewMode(ViewMode viewMode) {
        this.viewMode = viewMode;
    }
}
