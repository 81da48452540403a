package com.solrafen.norranex.config.controls;

import java.util.ArrayList;
import java.util.List;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.Config;

/**
 * Selection of data source records for a form. In SINGLE or MULTIPLE mode the selected records
 * become rows of the table input tableInputId; in DATA_MAPPING mode the one selected record fills
 * the inputs its fields map to.
 */
public class TableSelectionControl extends AdvancedControlBase {
    private SelectionMode selectionMode = SelectionMode.SINGLE;
    private List<TableSelectionDataMapping> fields = new ArrayList<>();
    private int submitDataSourceId = -1;
    private boolean disablePaging;
    private boolean selectAllOnLoad;
    private boolean allowCreateNewRows = true;

    public enum SelectionMode {SINGLE, MULTIPLE, DATA_MAPPING}

    public TableSelectionControl(Control control) {
        super(control);
    }

    /**
     * The table selection a control is, or that a launcher button wraps; null for any other
     * control.
     */
    public static TableSelectionControl getTableSelectionControl(Control control) {
        if (control instanceof TableSelectionControl) {
            return (TableSelectionControl) control;
        }
        Control wrapped = control != null ? control.getWrappedControl() : null;
        return wrapped instanceof TableSelectionControl ? (TableSelectionControl) wrapped : null;
    }

    /**
     * Same as getTableSelectionControl: the table selection behind a control placed on a form.
     */
    public static TableSelectionControl getTableSelectionWrapperControl(Control control) {
        return getTableSelectionControl(control);
    }

    public static boolean isTableSelectionControl(Control control) {
        return getTableSelectionControl(control) != null;
    }

    /**
     * Reads what every advanced control reads, then "selectionMode" ("multiple", "dataMapping",
     * else single), "fieldsMapping" (objects with "formulaField", "dataSourceField", "submitField"
     * and "submit"), "submitDataSourceId" and the flags "disablePaging", "selectAllOnLoad" and
     * "allowCreateNewRows" (1 is true).
     */
    @Override
    public void fromJson(JsonObject json, Config config, Gson gson) {
        super.fromJson(json, config, gson);
        JsonElement mode = json.get("selectionMode");
        if (mode != null && !mode.isJsonNull()) {
            String value = mode.getAsString();
            selectionMode = "multiple".equals(value) ? SelectionMode.MULTIPLE
                    : "dataMapping".equals(value) ? SelectionMode.DATA_MAPPING : SelectionMode.SINGLE;
        }
        JsonElement mapping = json.get("fieldsMapping");
        if (mapping != null && mapping.isJsonArray()) {
            fields = new ArrayList<>();
            for (JsonElement el : mapping.getAsJsonArray()) {
                JsonObject item = el.getAsJsonObject();
                TableSelectionDataMapping dm = new TableSelectionDataMapping();
                dm.setInputFieldId(stripped(item, "formulaField"));
                dm.setFieldId(stripped(item, "dataSourceField"));
                dm.setSubmitFieldId(stripped(item, "submitField"));
                dm.setSubmit(item.has("submit") && item.get("submit").getAsInt() == 1);
                fields.add(dm);
            }
        }
        if (json.has("submitDataSourceId")) {
            submitDataSourceId = json.get("submitDataSourceId").getAsInt();
        }
        disablePaging = isOn(json, "disablePaging", disablePaging);
        selectAllOnLoad = isOn(json, "selectAllOnLoad", selectAllOnLoad);
        allowCreateNewRows = isOn(json, "allowCreateNewRows", allowCreateNewRows);
    }

    private static String stripped(JsonObject json, String key) {
        JsonElement el = json.get(key);
        return el == null || el.isJsonNull() ? "" : el.getAsString().replace("<", "").replace(">", "");
    }

    private static boolean isOn(JsonObject json, String key, boolean current) {
        JsonElement el = json.get(key);
        return el == null || el.isJsonNull() ? current : el.getAsInt() == 1;
    }

    public SelectionMode getSelectionMode() {
        return selectionMode;
    }

    public List<TableSelectionDataMapping> getFields() {
        return fields;
    }

    public int getSubmitDataSourceId() {
        return submitDataSourceId;
    }

    public boolean isDisablePaging() {
        return disablePaging;
    }

    public boolean isSelectAllOnLoad() {
        return selectAllOnLoad;
    }

    public boolean isAllowCreateNewRows() {
        return allowCreateNewRows;
    }
}
