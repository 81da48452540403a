/*
 * Configures an advanced list whose content comes from one or more form ids instead of a data
 * source. fromJson runs the parent parsing, then sets the data source id to -1 and collects the
 * form ids. With date grouping on, getSortOptions puts a descending date sort ahead of the
 * parent's options. Both search controls are always shown.
 */
package com.solrafen.norranex.config.controls;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.database.SortOption;

import java.util.ArrayList;
import java.util.List;

public class FormReportList extends AdvancedListControl {
    private boolean groupByDate = false;
    private List formIds = new ArrayList();

    public FormReportList(Control refControl) {
        super(refControl);
    }

    @Override
    public void fromJson(JsonObject json, Config config, Gson gson) {
        super.fromJson(json, config, gson);
        // Runs after the parent's parsing, so any data source id it read is replaced by -1.
        setDataSourceId(-1);
        if (json.has("formMultiSelect")) {
            JsonElement formMultiSelect = json.get("formMultiSelect");
            // "formMultiSelect" takes precedence over "formId"; if it is present but not an array,
            // no ids are added and "formId" is not read.
            if (formMultiSelect.isJsonArray()) {
                JsonArray forms = formMultiSelect.getAsJsonArray();
                for (int i = 0; i < forms.size(); i++) {
                    String formId = forms.get(i).getAsJsonObject().get("id").getAsString();
                    // formIds is not cleared first, so each call to fromJson appends to the
                    // existing ids.
                    formIds.add(formId);
                }

            }
        } else if (json.has("formId")) {
            String formId = json.get("formId").getAsString();
            formIds.add(formId);
        }
        // "groupByDate" must be present; only the string "1" enables grouping.
        groupByDate = "1".equals(json.get("groupByDate").getAsString());
    }

    public List getFormIds() {
        return formIds;
    }

    @Override
    public List getSortOptions() {

        // Builds a new list on each call. With grouping on and two parent options, the result has
        // three entries, the date sort first.
        List sortOptions = new ArrayList();
        if (isGroupByDate()) {
            SortOption sortByDateOption = new SortOption();
            sortByDateOption.setChecked(true);
            sortByDateOption.setFieldId("date");
            sortByDateOption.setSortType("DESC");
            sortOptions.add(sortByDateOption);
        }

        List otherOptions = super.getSortOptions();
        if (otherOptions != null) {
            sortOptions.addAll(otherOptions);
        }

        return sortOptions;
    }

    public boolean isGroupByDate() {
        return groupByDate;
    }

    @Override
    public boolean isShowAdvancedSearchButton() {
        return true;
    }

    @Override
    public boolean isShowSimpleSearch() {
        return true;
    }

}
