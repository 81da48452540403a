/*
 * Search tab that sends typed text through the requestor and lists the results. The control's
 * settings are looked up by control id on every search, render and tap, so setControlId must come
 * before setValue, onClick or onItemClick. The bound STextValue must be set before any search.
 * Each search reads the text into that value and starts a request chosen by the configured search
 * type, and the async handler fills the list and shows a count toast. Tapping a row wraps the
 * chosen item in a new form value and pushes it to the form manager.
 */
package com.solrafen.norranex.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norranex.forms.R;
import com.solrafen.norranex.common.BaseAsyncHandler;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.Business;
import com.solrafen.norranex.config.controls.SearchButton;
import com.solrafen.norranex.config.values.SBusinessValue;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.SWebViewValue;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.ui.adapters.NearbyListArrayAdapter;
import com.solrafen.norranex.ui.view.styled.SystemButton;
import com.solrafen.norranex.utils.StylingUtils;
import com.solrafen.norranex.utils.ViewUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SearchView extends RelativeLayout implements SView, AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView listView;
    private SystemButton btnSearch;
    private EditText txtSearch;
    private String controlId;
    private NewNorranexRequestor requestor;
    private STextValue value;

    public SearchView(Context context) {
        super(context);
        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.search_tab_layout, this, true);
        // The layout must declare the platform list id, or this lookup returns null.
        listView = findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        btnSearch = findViewById(R.id.btn_search);
        txtSearch = findViewById(R.id.txt_search);
        txtSearch.setTypeface(StylingUtils.getAppTypeFace());
        txtSearch.setBackgroundResource(R.drawable.input_background);
        btnSearch.setOnClickListener(this);

        localize(this);
    }

    public static SView createView(Context context, SearchButton searchControl, NewNorranexRequestor requestor) {
        SearchView searchView = new SearchView(context);
        searchView.setRequestor(requestor);
        searchView.setControlId(searchControl.getControlId());
        // The panel holding the text box and button is hidden only when all three settings match;
        // for example a search bar of "Yes" keeps it, and the list stays visible either way.
        if (searchControl.getShowOnlineSwitch().equals("No") && searchControl.getShowSearchBar().equals("No") && searchControl.getSearchType().equals("business")) {
            searchView.findViewById(R.id.search_tab_panel_layout).setVisibility(GONE);
        }
        return searchView;
    }

    private void localize(View view) {
        ViewUtils.localizeView(view, R.id.btn_search, "searchButton");
    }

    private void renderView(List businesses) {
        SearchButton searchControl = (SearchButton) GlobalApplication.getInstance().getAppConfig().getControlById(getControlId());

        // For 5 results the text is "5 business loaded" for the business type and "5 items loaded"
        // for any other type.
        Toast.makeText(getContext(), businesses.size() + ("business".equals(searchControl.getSearchType()) ? " business " : " items ") + "loaded", Toast.LENGTH_LONG).show();
        // A new adapter is built for every result set, so it replaces the previous results.
        NearbyListArrayAdapter adapter = new NearbyListArrayAdapter(getContext(), businesses);
        listView.setAdapter(adapter);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    public NewNorranexRequestor getRequestor() {
        return requestor;
    }

    @Override
    public STextValue getValue() {
        return value;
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
    public void onClick(View view) {
        SearchButton searchControl = (SearchButton) GlobalApplication.getInstance().getAppConfig().getControlById(getControlId());
        // The current text is copied into the bound value before the request, and both branches
        // below read it from there.
        value.setTextValue(txtSearch.getText().toString());

        BaseAsyncHandler handler = new BaseAsyncHandler<List>() {
            @Override
            public void onSuccess(List businesses) {
                renderView(businesses);
            }
        };

        // The business type sends the text as is, even when blank; other types search only for
        // non-blank text and append " site:" and the configured website URL, so "pizza" becomes
        // "pizza site:" followed by that URL.
        if ("business".equals(searchControl.getSearchType())) {
            requestor.getBusinessesListFromGoogle(value.getTextValue(), handler);

        } else if (StringUtils.isNotBlank(value.getTextValue())) {
            String query = value.getTextValue() + " site:" + searchControl.getWebsiteUrl();
            requestor.getSiteFromGoogle(query, handler);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The pushed form is keyed by the bound value's control id, not by this view's control id.
        SFormValue formValue = new SFormValue(getValue().getControlId());
        SValue nearbyValue;
        SearchButton searchControl = (SearchButton) GlobalApplication.getInstance().getAppConfig().getControlById(getControlId());
        // Rows are cast to Business for both search types; the web branch uses only its URL.
        Business business = (Business) listView.getAdapter().getItem(position);
        if ("business".equals(searchControl.getSearchType())) {
            nearbyValue = new SBusinessValue();
            nearbyValue.setControlId("nearby-item");
            ((SBusinessValue) nearbyValue).setBusiness(business);

        } else {
            nearbyValue = new SWebViewValue();
            nearbyValue.setControlId("web-item");
            ((SWebViewValue) nearbyValue).setUrl(business.getUrl());
        }
        formValue.addControlValue(nearbyValue);

        GlobalApplication.getInstance().getAppFormManager().pushForm(formValue.getControlId(), formValue);
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public void setRequestor(NewNorranexRequestor requestor) {
        this.requestor = requestor;
    }

    @Override
    public void setSViewListener(SViewListener listener) {

    }

    /**
     * Binds the value and fills the text box, then may start a search at once, so the requestor
     * must already be set.
     */
    public void setValue(STextValue value) {
        this.value = value;

        SearchButton searchButton = (SearchButton) GlobalApplication.getInstance().getAppConfig().getControlById(controlId);
        // A configured forced match takes precedence over the stored text.
        if (StringUtils.isNotEmpty(searchButton.getForceResultMatch())) {
            txtSearch.setText(searchButton.getForceResultMatch());
        } else {
            txtSearch.setText(value.getTextValue());
        }
        // Non-blank text runs the same path as pressing the search button.
        if (StringUtils.isNotBlank(txtSearch.getText())) {
            onClick(this);
        }
    }

    @Override
    public void setValue(SValue newValue) {
        // Any value that is not an STextValue throws ClassCastException here.
        setValue((STextValue) newValue);
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }
}
