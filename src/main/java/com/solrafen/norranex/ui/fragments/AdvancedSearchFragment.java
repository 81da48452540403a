/*
 * Builds an advanced search dialog in code for the AdvancedControl named by the "guid" argument.
 * It adds a label, a condition spinner and a value field for each searchable, non-hidden field of
 * the control's data source. Rows already on the control are filled in again, matched by field id.
 * Search turns the rows that count into WhereItems joined with AND, and Clear stores an empty
 * list. Both store the list on the control, refresh the list when a Refreshable is set, and close
 * the dialog.
 */
package com.solrafen.norranex.ui.fragments;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.AdvancedSearchCondition;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.WhereItem;
import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.database.DataField;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.interfaces.Refreshable;
import com.solrafen.norranex.ui.FieldNameLocalizer;
import com.solrafen.norranex.ui.adapters.AdvancedSearchSpinnerAdapter;
import com.solrafen.norranex.utils.Utils;
import com.solrafen.norranex.utils.ViewUtils;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * The advanced search of a list ("guid" names its control): one row per searchable field of the
 * data source, with a condition and a value. Search stores the filled rows on the control as its
 * advanced search where items (joined with AND) and refreshes the list; Clear removes them.
 */
public class AdvancedSearchFragment extends DialogFragment {

    /**
     * Conditions for text fields; the order is the spinner's order, so CONTAINS is selected by
     * default.
     */
    private static final AdvancedSearchCondition[] TEXT_CONDITIONS = {
            AdvancedSearchCondition.CONTAINS, AdvancedSearchCondition.EQUALS, AdvancedSearchCondition.NOT_EQUALS,
            AdvancedSearchCondition.DOES_NOT_CONTAIN, AdvancedSearchCondition.IS_NULL};
    /**
     * Conditions for fields with an order; EQUALS is the default.
     */
    private static final AdvancedSearchCondition[] ORDERED_CONDITIONS = {
            AdvancedSearchCondition.EQUALS, AdvancedSearchCondition.NOT_EQUALS, AdvancedSearchCondition.LESS,
            AdvancedSearchCondition.GREATER, AdvancedSearchCondition.LESS_OR_EQUAL,
            AdvancedSearchCondition.GREATER_OR_EQUAL, AdvancedSearchCondition.IS_NULL};

    private Refreshable refreshable;
    private AdvancedControl advancedControl;
    /**
     * One entry for each field shown, rebuilt on every onCreateView.
     */
    private final List<Row> rows = new ArrayList<>();

    private static class Row {
        DataField field;
        Spinner condition;
        EditText value;
    }

    public void setRefreshable(Refreshable refreshable) {
        this.refreshable = refreshable;
    }

    /**
     * Number and date fields are compared by order; every other type as text.
     */
    static AdvancedSearchCondition[] getConditions(DataField field) {
        // A null type counts as text. The type is lowercased, so "DateTime" becomes "datetime" and
        // gets the ordered conditions.
        String type = field.getFieldType() == null ? "" : field.getFieldType().toLowerCase();
        switch (type) {
            case "number":
            case "numeric":
            case "currency":
            case "date":
            case "time":
            case "datetime":
                return ORDERED_CONDITIONS;
            default:
                return TEXT_CONDITIONS;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Config config = GlobalApplication.getInstance().getAppConfig();
        if (config == null) {
            Timber.d("Config is null");
            // Without a config the dialog has no content view.
            return null;
        }
        // A window feature must be requested before content is set; DialogFragment sets the
        // content view from onCreateView later.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // The "guid" argument must name an AdvancedControl, or the cast throws.
        advancedControl = (AdvancedControl) config.getControlById(getArguments().getString("guid"));
        DataSource ds = config.getDataSourceById(advancedControl.getDataSourceId());
        // A raw list; findItem reads its elements as WhereItems.
        List current = advancedControl.getAdvancedSearchWhereItems();

        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels: at density 2.0 that is 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        int textColor = NorranexApplication.getAppTheme().getForegroundColor();

        // Cleared so a recreated view does not keep rows that point at old views.
        rows.clear();
        // Rows appear in the map's iteration order.
        for (Map.Entry<String, DataField> entry : ds.getFields().entrySet()) {
            DataField field = entry.getValue();
            if (!field.isSearchable() || field.isHidden()) {
                continue;
            }
            Row row = new Row();
            row.field = field;

            TextView label = new TextView(getActivity());
            label.setText(FieldNameLocalizer.getLocalizedFieldName(field));
            label.setTextColor(textColor);
            content.addView(label);

            AdvancedSearchCondition[] conditions = getConditions(field);
            row.condition = new Spinner(getActivity());
            // The spinner's items are the condition constants themselves, which buildWhereItems
            // reads back with getSelectedItem.
            row.condition.setAdapter(new AdvancedSearchSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, conditions));
            content.addView(row.condition);

            row.value = new EditText(getActivity());
            row.value.setInputType(InputType.TYPE_CLASS_TEXT);
            row.value.setTextColor(textColor);
            content.addView(row.value);

            WhereItem existing = findItem(current, field.getId());
            if (existing != null) {
                // A stored condition this field's type does not offer leaves the default selected,
                // though the stored value is still filled in.
                int index = Arrays.asList(conditions).indexOf(existing.getCondition());
                if (index >= 0) {
                    row.condition.setSelection(index);
                }
                row.value.setText(existing.getQuerySingleVarValue());
            }
            rows.add(row);
        }

        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button clear = new Button(getActivity());
        clear.setText(Utils.getLocalString("clearButton", "Clear"));
        // Clear stores an empty list, not null.
        clear.setOnClickListener(v -> apply(new ArrayList()));
        Button search = new Button(getActivity());
        search.setText(Utils.getLocalString("searchButton", "Search"));
        search.setOnClickListener(v -> apply(buildWhereItems()));
        // Zero width with weight 1 on each button splits the row into equal halves.
        buttons.addView(clear, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(search, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        content.addView(buttons);

        // The ScrollView keeps a long list of fields reachable on small screens.
        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(content);
        ViewUtils.setBackgroundDrawable(scroll, new ColorDrawable(
                NorranexApplication.getAppTheme().getBackgroundColor()));
        return scroll;
    }

    /**
     * Returns the first item whose field has this id; items without a field are skipped, and null
     * is returned when nothing matches.
     */
    private static WhereItem findItem(List items, String fieldId) {
        if (items == null) {
            return null;
        }
        for (Object o : items) {
            WhereItem item = (WhereItem) o;
            if (item.getField() != null && fieldId.equals(item.getField().getId())) {
                return item;
            }
        }
        return null;
    }

    /**
     * A row counts when its condition is "is empty" or it has a value.
     */
    private List<WhereItem> buildWhereItems() {
        List<WhereItem> items = new ArrayList<>();
        for (Row row : rows) {
            AdvancedSearchCondition condition = (AdvancedSearchCondition) row.condition.getSelectedItem();
            String value = row.value.getText().toString().trim();
            // An IS_NULL row is added even with no value. Any other condition needs a non-blank
            // value, so CONTAINS with "  " is left out.
            if (condition == AdvancedSearchCondition.IS_NULL || StringUtils.isNotEmpty(value)) {
                // The value is stored trimmed, and every item is joined with "AND".
                items.add(new WhereItem(row.field, condition, value, "AND"));
            }
        }
        return items;
    }

    private void apply(List items) {
        // The control is updated before refresh, so the refreshed list sees the new filter.
        advancedControl.setAdvancedSearchWhereItems(items);
        // Without a Refreshable, the filter is stored but the list is not reloaded.
        if (refreshable != null) {
            refreshable.refresh();
        }
        dismiss();
    }
}
