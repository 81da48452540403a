/*
 * Lists businesses found by a text query and lets the user open one business or see them all on a
 * map. createView sets the control id and the requestor, then init builds a hidden list container
 * and a centered progress bar. Attaching to a window runs a location check, and either outcome
 * calls load, which shows the progress bar and requests businesses for the current text value.
 * Results go through setData and renderList, which hide the progress bar and fill the list, while
 * item taps and the map button push new forms through the app form manager.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.common.BaseAsyncHandler;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.Business;
import com.solrafen.norranex.config.controls.NearbyBusinessListControl;
import com.solrafen.norranex.config.values.SBusinessListValue;
import com.solrafen.norranex.config.values.SBusinessValue;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.navigation.NavigationAction;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.ui.adapters.NearbyListArrayAdapter;
import com.solrafen.norranex.ui.view.styled.SystemButton;
import com.solrafen.norranex.utils.Utils;
import com.solrafen.norranex.utils.ViewUtils;

import io.reactivex.observers.DisposableSingleObserver;

import java.util.List;

import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

public class NearbyBusinessListView extends FrameLayout implements SView, AdapterView.OnItemClickListener {
    /**
     * Query text sent with the business request. It must be set before attach, because loadData
     * does nothing while it is null.
     */
    STextValue value;
    /**
     * Businesses from the last successful request, shared by the list adapter and the map button.
     * It stays null until a request succeeds.
     */
    private List data;
    private String controlId;
    private NewNorranexRequestor requestor;
    private LinearLayout containerNearBy;
    private ProgressBar progressBar;
    private ListView nearByListView;
    /**
     * Pending location check, replaced on each attach and disposed on detach.
     */
    private DisposableSingleObserver<Boolean> locationObserver;

    public NearbyBusinessListView(Context context) {
        super(context);
    }

    public static SView createView(Context context, NearbyBusinessListControl control, NewNorranexRequestor requestor) {
        NearbyBusinessListView view = new NearbyBusinessListView(context);
        view.setControlId(control.getControlId());
        // The requestor has to be set before the view is attached, because load uses it right
        // away.
        view.setRequestor(requestor);
        view.init();
        return view;
    }

    /**
     * These two methods swap visibility, so exactly one of the progress bar and the list container
     * is shown at a time.
     */
    private void finishLoading() {
        progressBar.setVisibility(GONE);
        containerNearBy.setVisibility(VISIBLE);
    }

    private void startLoading() {
        containerNearBy.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    List<Business> getData() {
        return data;
    }

    public NewNorranexRequestor getRequestor() {
        return requestor;
    }

    @Override
    public STextValue getValue() {
        return value;
    }

    protected void init() {
        // Inflated without attaching so it can be hidden and wired up before addView. It stays
        // hidden until loading finishes.
        containerNearBy = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.nearby_list, this, false);
        containerNearBy.setVisibility(GONE);
        nearByListView = containerNearBy.findViewById(R.id.nearby_list);
        nearByListView.setOnItemClickListener(this);

        SystemButton btnMap = containerNearBy.findViewById(R.id.button_map_view);
        btnMap.setText(Utils.getLocalString("mapButton", "Map"));
        btnMap.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes whatever list is loaded, possibly null, in a value with control id
                // "nearby-map-view" inside a "nearby-map-view-wrapper" form. MapBusinessView
                // treats a value with that id as data to show rather than a list to fetch.
                SBusinessListValue value = new SBusinessListValue();
                value.setControlId("nearby-map-view");
                value.setData(getData());

                SFormValue formValue = new SFormValue("nearby-map-view-wrapper");
                formValue.addControlValue(value);

                GlobalApplication.getInstance().getAppFormManager().pushForm(formValue.getControlId(), formValue, NavigationAction.NEAR_BY_MAP_VIEW_ENTER);
            }
        });

        addView(containerNearBy);

        // Added after the container so it draws on top, centered. It is shown from the start
        // because loading begins on attach.
        progressBar = new ProgressBar(getContext());
        progressBar.setVisibility(VISIBLE);
        progressBar.setIndeterminate(true);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        addView(progressBar, params);
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    protected void load() {
        startLoading();
        loadData();
    }

    protected void loadData() {
        // With no value, no request is sent and the progress bar stays visible.
        if (value != null) {

            requestor.getBusinessesListFromGoogle(value.getTextValue(), new BaseAsyncHandler<List<Business>>() {
                @Override

                public void onSuccess(List<Business> data) {
                    // Data is stored before renderList runs, because renderList reads it back
                    // through getData.
                    setData(data);
                    renderList();
                }

                @Override
                public void onError(Exception e) {
                    // Runs the base handler's error handling, then shows the list container, which
                    // keeps the previous adapter if one exists.
                    super.onError(e);
                    finishLoading();
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (locationObserver != null) {
            locationObserver.dispose();
        }
        // Either result of the location check starts loading, so the list loads even when location
        // is off, and every attach reloads it.
        locationObserver = NorranexApplication.getInstance().getAppModule().getLocationProvider().getStrategy().checkLocation((RxPermissionDispatcherActivity) getContext()).subscribeWith(new DisposableSingleObserver<Boolean>() {
            @Override
            public void onSuccess(Boolean enabled) {
                load();
            }

            @Override
            public void onError(Throwable e) {
                load();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Disposing stops a pending check from loading data into a detached view.
        if (locationObserver != null) {
            locationObserver.dispose();
            locationObserver = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The tapped item is read from the adapter, so positions follow the order renderList gave
        // it.
        Business business = (Business) nearByListView.getAdapter().getItem(position);

        SBusinessValue value = new SBusinessValue();
        value.setControlId("nearby-item");
        value.setBusiness(business);

        // The pushed form takes its id from this view's text value, whereas MapBusinessView uses
        // "nearby-item-wrapper".
        SFormValue formValue = new SFormValue(getValue().getControlId());
        formValue.addControlValue(value);

        GlobalApplication.getInstance().getAppFormManager().pushForm(formValue.getControlId(), formValue, NavigationAction.NEAR_BY_ITEM_ENTER);
    }

    void renderList() {
        finishLoading();

        // For three results the toast reads "3 business loaded.". An empty result shows "0
        // business loaded." and an empty list.
        Toast.makeText(getContext(), getData().size() + " business loaded.", Toast.LENGTH_LONG).show();
        NearbyListArrayAdapter adapter = new NearbyListArrayAdapter(getContext(), getData());

        nearByListView.setAdapter(adapter);
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    void setData(List<Business> data) {
        this.data = data;
    }

    public void setRequestor(NewNorranexRequestor requestor) {
        this.requestor = requestor;
    }

    @Override
    public void setSViewListener(SViewListener sViewListener) {
    }

    /**
     * Storing a value does not reload. The query runs on the next attach.
     */
    public void setValue(STextValue value) {
        this.value = value;
    }

    /**
     * Casts to STextValue, so any other SValue type throws ClassCastException.
     */
    @Override
    public void setValue(SValue value) {
        setValue((STextValue) value);
    }

    @Override
    public void setViewEnabled(boolean viewEnabled) {
        setEnabled(viewEnabled);
    }

    @Override
    public void setVisible(boolean visibility) {
        ViewUtils.setVisible(this, visibility);
    }
}
