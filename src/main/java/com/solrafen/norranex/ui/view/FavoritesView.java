/*
 * Lists favorite businesses stored as JSON in the "favorites" shared preferences, with a button
 * that toggles the adapter's delete mode. The constructor adds the button row, then the list, then
 * loads the data; loading must come after addListView because it sets the adapter on listView.
 * Tapping a row wraps the business in a form value and pushes it through the app's form manager
 * under this view's control id. setValue and setSViewListener do nothing, so getValue stays null.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.Business;
import com.solrafen.norranex.config.controls.FavoritesControl;
import com.solrafen.norranex.config.values.SBusinessValue;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.preferences.PreferenceManager;
import com.solrafen.norranex.ui.adapters.FavoritesArrayAdapter;
import com.solrafen.norranex.utils.Utils;
import com.solrafen.norranex.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoritesView extends LinearLayout implements SView, AdapterView.OnItemClickListener {

    /**
     * Created in initDataFromPreferences. The delete button and the list read it, and calling
     * initDataFromPreferences again replaces it.
     */
    FavoritesArrayAdapter adapter;
    private Button buttonDelete;
    private String controlId;
    private ListView listView;

    private SValue value;

    public FavoritesView(Context context) {
        super(context);

        setOrientation(VERTICAL);
        addButtonsLayout(context);
        addListView(context);
        initDataFromPreferences();
    }

    private void addButtonsLayout(Context context) {
        LinearLayout buttonsLayout = new LinearLayout(getContext());
        buttonsLayout.setOrientation(HORIZONTAL);
        LayoutParams buttonsLayoutParams = new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        buttonsLayout.setLayoutParams(buttonsLayoutParams);

        buttonDelete = new Button(context);
        buttonDelete.setText(Utils.getLocalString("deleteButton", "Delete"));
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips delete mode; the button reads "Done" while deleting and "Delete"
                // otherwise, and the rows are redrawn to match.
                boolean isOpen = !adapter.isDeletingMode();
                adapter.setDeletingMode(isOpen);
                buttonDelete.setText(isOpen ? Utils.getLocalString("doneButton", "Done") : Utils.getLocalString("deleteButton", "Delete"));
                adapter.notifyDataSetChanged();
            }
        });
        buttonsLayout.addView(buttonDelete);

        addView(buttonsLayout, buttonsLayoutParams);
    }

    private void addListView(Context context) {
        listView = new ListView(context);
        addView(listView);
        listView.setOnItemClickListener(this);
    }

    /**
     * The control id is set only after construction, so it is still null while the constructor
     * loads preferences.
     */
    public static SView createView(final Context context, final FavoritesControl control) {
        FavoritesView view = new FavoritesView(context);
        view.setControlId(control.getControlId());
        return view;
    }


    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public SValue getValue() {
        return value;
    }

    /**
     * Reads "bizcount", then the entries "biz0" to "biz" plus count minus one. Entries that parse
     * to null are skipped, so a count of 3 with one unparsable entry lists 2; a missing entry is
     * read as an empty string. The toast reports how many were parsed.
     */
    public void initDataFromPreferences() {

        final SharedPreferences preferences = PreferenceManager.getSharedPreferences("favorites");

        int bizcount = preferences.getInt("bizcount", 0);

        List<Business> bizlist = new ArrayList<>();

        for (int i = 0; i < bizcount; i++) {
            String json = preferences.getString("biz" + i, "");

            Business business = Business.getBusinessFromJson(json);

            if (business != null) {
                bizlist.add(business);
            }
        }

        Toast.makeText(getContext(), bizlist.size() + " favorites loaded.", Toast.LENGTH_LONG).show();

        adapter = new FavoritesArrayAdapter(getContext(), bizlist);

        listView.setAdapter(adapter);
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the item from the list's adapter at the clicked position.
        Business selectedBiz = (Business) listView.getAdapter().getItem(position);

        SBusinessValue bizVal = new SBusinessValue();
        // The business is stored under the fixed control id "nearby-item" inside a form value
        // keyed by this view's control id.
        bizVal.setControlId("nearby-item");
        bizVal.setBusiness(selectedBiz);

        SFormValue result = new SFormValue(getControlId());
        result.addControlValue(bizVal);
        GlobalApplication.getInstance().getAppFormManager().pushForm(getControlId(), result);
    }

    @Override
    public void setControlId(String id) {
        this.controlId = id;
    }

    /**
     * The listener is ignored; row taps report only through pushForm.
     */
    @Override
    public void setSViewListener(SViewListener sViewListener) {

    }

    /**
     * The value is ignored, so the value field is never assigned.
     */
    @Override
    public void setValue(SValue value) {

    }

    @Override
    public void setViewEnabled(boolean isEnabled) {
        setEnabled(isEnabled);
    }

    @Override
    public void setVisible(boolean isVisible) {
        ViewUtils.setVisible(this, isVisible);
    }
}
