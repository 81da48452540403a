/*
 * Shows a list of locations as red markers and, when a marker's info window is tapped, opens
 * directions from the device's current location to that marker. Like MapBusinessView it is its own
 * MapData, so setValue hands it to MapView, which builds the markers from getMarkerOptions once
 * the map is ready. Value changes are also passed to the view's listener when the listener wants
 * them.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norranex.forms.R;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.MapButton;
import com.solrafen.norranex.config.values.LatLng;
import com.solrafen.norranex.config.values.SLocationListValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class MapLocationView extends MapView implements SView, MapView.MapData {

	private SLocationListValue value;
	/**
	 * Starts as SViewListener.DUMMY so that setValue can call it before any listener has been set.
	 */
	private SViewListener sViewListener = SViewListener.DUMMY;

	public MapLocationView(Context context) {
		super(context);
	}
	
	public static SView createView(Context context, MapButton button) {
		SView view = new MapLocationView(context);
		view.setControlId(button.getControlId());
		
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

			for (SLocationListValue.LocationListData data : value.getData()) {

				// Converts the config LatLng to the Google Maps type and uses each location's
				// description as the marker title.
				LatLng pos = data.latLng;

				MarkerOptions o = new MarkerOptions().position(new com.google.android.gms.maps.model.LatLng(pos.latitude, pos.longitude))
						.title(data.description)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_red));

				options.add(o);
			}
		}

		return options;
	}

	@Override
	public GoogleMap.OnInfoWindowClickListener getOnInfoWindowClickListener(Context context) {

		return marker -> {
			// Reads the location fresh at tap time rather than using the one MapView stored for
			// drawing.
			Location currentLoc = GlobalApplication.getInstance().getLocation();

			if (currentLoc != null) {

				// A tap on a marker at exactly the current location, such as the blue dot while
				// the device has not moved, opens nothing.
				if (currentLoc.getLatitude() != marker.getPosition().latitude ||
						currentLoc.getLongitude() != marker.getPosition().longitude) {

					String src = currentLoc.getLatitude() + "," + currentLoc.getLongitude();
					String dst = marker.getPosition().latitude + "," + marker.getPosition().longitude;
					// For a device at 1.5,2.5 and a marker at 3.0,4.0 this gives
					// saddr=1.5,2.5&daddr=3.0,4.0, which is opened with ACTION_VIEW.
					String uri = "https://maps.google.com/maps?saddr=" + src + "&daddr=" + dst;

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
					context.startActivity(intent);
				}
			}
		};

	}

	@Override
	public SLocationListValue getValue() {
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
		this.sViewListener = sViewListener;
	}

	public void setValue(SLocationListValue value) {
		// The listener is notified before the map is redrawn. Unlike in MapBusinessView, a null
		// value is stored, and the redraw then shows no location markers, only the blue dot.
		this.value = value;
		if (this.sViewListener.wantReceive()) {
			this.sViewListener.onValueChanged(this.value);
		}
		setMapData(this);
	}
	
	@Override
	public void setValue(SValue value) {
		setValue((SLocationListValue)value);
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
