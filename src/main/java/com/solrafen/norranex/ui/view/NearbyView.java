/*
 * A list view that loads nearby categories from the network and turns a tapped category into a
 * form push. createView sets the control id and the requestor. setValue stores an
 * SListCategoriesValue and requests categories for this control id and the app database id, then
 * installs a NearbyCategoryArrayAdapter when they arrive. onItemClick reads the Category at the
 * tapped position from that adapter, wraps its query in a text value, and pushes a form keyed by
 * the stored value's control id. setValue therefore has to run before a tap, so that the adapter
 * exists and getValue is not null.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.solrafen.norranex.common.BaseAsyncHandler;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.Category;
import com.solrafen.norranex.config.controls.NearbyButton;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SListCategoriesValue;
import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.navigation.NavigationAction;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.ui.adapters.NearbyCategoryArrayAdapter;
import com.solrafen.norranex.utils.ViewUtils;

import java.util.List;

import timber.log.Timber;

public class NearbyView extends ListView implements SView, AdapterView.OnItemClickListener {

    protected String controlId;
    private NewNorranexRequestor requestor;
    private SListCategoriesValue sValue;

    public NearbyView(Context context) {
        super(context);
        // Each instance registers itself as its own click listener here, so taps reach onItemClick
        // without callers wiring anything.
        setOnItemClickListener(this);
    }

    public static SView createView(Context context, NearbyButton control, NewNorranexRequestor requestor) {
        NearbyView view = new NearbyView(context);
        view.setControlId(control.getControlId());
        // setValue calls the requestor, so the requestor must be set before the first setValue.
        view.setRequestor(requestor);
        return view;
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    public NewNorranexRequestor getRequestor() {
        return requestor;
    }

    @Override
    public SListCategoriesValue getValue() {
        return sValue;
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
        // The position indexes the adapter installed in setValue's success callback, so its items
        // are Category objects.
        Category category = (Category) getAdapter().getItem(position);

        STextValue sValue = new STextValue();
        sValue.setControlId("nearby-bisiness-list");
        sValue.setTextValue(category.getQuery());
        // The form is keyed by the control id of the value passed to setValue, not by this view's
        // controlId field.
        SFormValue formValue = new SFormValue(getValue().getControlId());
        formValue.addControlValue(sValue);

        // NEAR_BY_CATEGORY_ENTER tells the form manager which navigation is being taken for this
        // push.
        GlobalApplication.getInstance().getAppFormManager().pushForm(formValue.getControlId(), formValue, NavigationAction.NEAR_BY_CATEGORY_ENTER);

    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public void setRequestor(NewNorranexRequestor requestor) {
        this.requestor = requestor;
    }

    @Override
    public void setSViewListener(SViewListener sViewListener) {

    }

    @Override
    public void setValue(SValue value) {
        // This cast sits before the try block, so a value of any other SValue type throws
        // ClassCastException to the caller.
        this.sValue = (SListCategoriesValue) value;
        try {
            Integer appDbId = GlobalApplication.getInstance().getAppConfig().getAppDbId();
            // Only onSuccess is overridden, so a failed request leaves the list with its previous
            // adapter.
            requestor.getNearbyCategories(
                    controlId,
                    appDbId,
                    new BaseAsyncHandler<List<Category>>() {
                        @Override
                        public void onSuccess(List<Category> response) {
                            // The count is the number of categories returned, so an empty response
                            // shows "0 categories loaded." and an empty list.
                            Toast.makeText(getContext(), response.size() + " categories loaded.", Toast.LENGTH_LONG).show();
                            NearbyCategoryArrayAdapter adapter = new NearbyCategoryArrayAdapter(getContext(), response);
                            setAdapter(adapter);
                        }
                    }
            );
        } catch (Exception e) {
            // Exceptions thrown while starting the request, such as one from a null requestor, are
            // logged and not rethrown.
            Timber.e(e);
        }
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
