/*
 * Shows a list of businesses as red map markers and opens a business detail form when a marker's
 * info window is tapped. It acts as its own MapData: setValue stores an SBusinessListValue and
 * calls setMapData, so MapView requests the map and, in onMapReady, reads the marker options and
 * the info-window listener back from this object. Data arrives either from a nearby-list request
 * started in createView or from a value set by the form that shows this view.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norranex.forms.R;
import com.solrafen.norranex.common.BaseAsyncHandler;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.Business;
import com.solrafen.norranex.config.controls.MapNearbyControl;
import com.solrafen.norranex.config.values.SBusinessListValue;
import com.solrafen.norranex.config.values.SBusinessValue;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.navigation.NavigationAction;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class MapBusinessView extends MapView implements SView, MapView.MapData {
	
	/**
	 * Holds the current list of businesses. While it is null, no markers are built and taps on
	 * info windows do nothing.
	 */
	private SBusinessListValue value;

	public MapBusinessView(Context context) {
		super(context);
	}
	
	public static SView createView(Context context, MapNearbyControl control, NewNorranexRequestor requestor) {
		MapBusinessView view = new MapBusinessView(context);
        view.setControlId(control.getControlId());
        
        // A view with control id "nearby-map-view" gets its businesses through setValue, because
        // the map button of NearbyBusinessListView pushes a form value with that id and the loaded
        // list. Any other id fetches its own list here.
        if (!control.getControlId().equals("nearby-map-view")) {
	        try {
	            requestor.getNearbyList(control.getControlId(), new BaseAsyncHandler<List<Business>>() {
	                @Override
	                public void onSuccess(List<Business> businesses) {
	                	SBusinessListValue value = new SBusinessListValue();
	                	value.setControlId(view.getControlId());
	                	value.setData(businesses);
	                	view.setValue(value);
	                }
	
	                @Override
	                public void onError(Exception exception) {
	                    Timber.e(exception);
	                    
	                }
	            });
	        } catch (Exception e) {
	        	Timber.e(e);
	        }
        }
		
		return view;
	}

	@Override
	public String getControlId() {
		return controlId;
	}

	@Override
	public List<MarkerOptions> getMarkerOptions() {
		List<MarkerOptions> options = new ArrayList<>();

		if (value != null && value.getData() != null) {

			// Each business is placed at its first address only, with its name as the marker
			// title. A blank description adds no snippet.
			for (Business business : value.getData()) {

				LatLng pos = new LatLng(
						business.getAddresses().get(0).getLatitude(),
						business.getAddresses().get(0).getLongitude()
				);

				MarkerOptions o = new MarkerOptions().position(pos).title(business.getName())
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_red));

				if (StringUtils.isNotBlank(business.getDescription())) o.snippet(business.getDescription());
				options.add(o);
			}
		}

		return options;
	}

	@Override
	public GoogleMap.OnInfoWindowClickListener getOnInfoWindowClickListener(Context context) {

		return new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {

				if (value != null && value.getData() != null) {

					Business business = null;

					// Businesses are matched by name against the marker title, so when several
					// share a name, the last one in the list is opened.
					for (Business b : value.getData()) {
						if (b.getName().equals(marker.getTitle())) business = b;
					}

					if (business != null) {

						// Wraps the business in a value with control id "nearby-item" inside a
						// form named "nearby-item-wrapper", then pushes that form with the
						// nearby-item navigation action.
						SBusinessValue sValue = new SBusinessValue();
						sValue.setControlId("nearby-item");
						sValue.setBusiness(business);

						SFormValue formValue = new SFormValue("nearby-item-wrapper");
						formValue.addControlValue(sValue);

						GlobalApplication.getInstance().getAppFormManager()
								.pushForm(formValue.getControlId(), formValue, NavigationAction.NEAR_BY_ITEM_ENTER);
					}
				}
			}
		};
	}

	@Override
	public SBusinessListValue getValue() {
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
	public void setControlId(String controlId) {
		this.controlId = controlId;
	}

	@Override
	public void setSViewListener(SViewListener sViewListener) {
		
	}

	public void setValue(SBusinessListValue value) {
		// A null value is ignored and the current markers stay. A non-null value redraws the map
		// through setMapData.
		if(value != null) {
			this.value = value;
			setMapData(this);
		}
	}
	
	/**
	 * Casts to SBusinessListValue, so any other SValue type throws ClassCastException.
	 */
	@Override
	public void setValue(SValue value) {
		setValue((SBusinessListValue)value);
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
