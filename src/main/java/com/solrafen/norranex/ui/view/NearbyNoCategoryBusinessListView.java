/*
 * Fills a nearby-business list from a Google search whose text comes from the
 * NearbyNoCategoriesButton control that builds the view. loadData reads the requestor and the
 * search text, so createView sets both before it calls init. The results replace the list data and
 * the list is drawn again.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;

import com.solrafen.norranex.common.BaseAsyncHandler;
import com.solrafen.norranex.config.controls.Business;
import com.solrafen.norranex.config.controls.NearbyNoCategoriesButton;
import com.solrafen.norranex.network.NewNorranexRequestor;

import java.util.List;

/**
 * Nearby business list that searches the control's own search text instead of a category chosen
 * on a previous screen.
 */
public class NearbyNoCategoryBusinessListView extends NearbyBusinessListView {
    private String searchText;

    public NearbyNoCategoryBusinessListView(Context context) {
        super(context);
    }

    public static SView createView(Context context, NearbyNoCategoriesButton control, NewNorranexRequestor requestor) {
        NearbyNoCategoryBusinessListView view = new NearbyNoCategoryBusinessListView(context);
        view.setControlId(control.getControlId());
        view.setRequestor(requestor);
        // The control's search text is kept here, and every loadData call searches it.
        view.searchText = control.getSearchText();
        view.init();
        return view;
    }

    @Override
    protected void loadData() {
        getRequestor().getBusinessesListFromGoogle(searchText, new BaseAsyncHandler<List<Business>>() {
            @Override
            public void onSuccess(List<Business> data) {
                // The data is stored before renderList is called, so the redraw shows the new
                // results.
                setData(data);
                renderList();
            }
        });
    }
}
