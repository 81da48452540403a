/*
 * Hosts a Google map fragment inside a RelativeLayout and redraws it from a MapData source. Both
 * setMapData from a subclass and the location check run on attach end in updateMap, which reads
 * the app's last known location and requests the map asynchronously. onMapReady then does the
 * drawing: it clears the map, adds the source's markers plus a blue dot for the device, and moves
 * the camera to fit them all. The host context must be an Activity, and an
 * RxPermissionDispatcherActivity once the view is attached.
 */
package com.solrafen.norranex.ui.view;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.interfaces.GoogleMapListener;
import com.solrafen.norranex.ui.listeners.MapViewChangeListener;
import com.solrafen.norranex.utils.Utils;

import io.reactivex.observers.DisposableSingleObserver;

import java.util.List;

import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

public abstract class MapView extends RelativeLayout implements GoogleMapListener, OnMapReadyCallback {
    /**
     * Set by subclasses through setControlId.
     */
    protected String controlId;
    /**
     * Snapshot of the app location taken in updateMap and used by the next onMapReady to place the
     * blue dot.
     */
    protected Location currentLoc;

    /**
     * Supplies the markers and the info-window listener. It stays null until a subclass calls
     * setMapData, so any earlier redraw shows only the blue dot.
     */
    private MapData mapData;
    private GoogleMap googleMap = null;
    private MapFragment mapFragment;
    private DisposableSingleObserver<Boolean> locationObserver;

    public MapView(Context context) {
        super(context);
        // The context is cast to Activity because the map fragment is added through that
        // Activity's fragment manager.
        Activity activity = (Activity) getContext();

        LayoutInflater inflater = activity.getLayoutInflater();
        inflater.inflate(R.layout.google_maps, this, true);

        // Creates a fresh MapFragment for each view. Its target, map_container, exists only after
        // the inflate above, so that inflate must come first.
        mapFragment = MapFragment.newInstance();
        FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.map_container, mapFragment);
        fragmentTransaction.commit();
    }

    @Override
    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Disposes any earlier subscription before creating a new one, so repeated attaches never
        // leave two checks running.
        if (locationObserver != null) {
            locationObserver.dispose();
        }
        // The map is redrawn whether location turns out enabled or the check fails, so it still
        // appears, using the fallback position if needed.
        locationObserver = NorranexApplication.getInstance().getAppModule().getLocationProvider().getStrategy().checkLocation((RxPermissionDispatcherActivity) getContext()).subscribeWith(new DisposableSingleObserver<Boolean>() {
            @Override
            public void onSuccess(Boolean enabled) {
                updateMap();
            }

            @Override
            public void onError(Throwable e) {
                updateMap();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Disposing here stops a pending check from redrawing a detached view.
        if (locationObserver != null) {
            locationObserver.dispose();
            locationObserver = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        try {
            // Kept so that getGoogleMap and the long-click handler can reach the map later.
            googleMap = map;

            if (googleMap != null) {

                LatLng myLatLng;

                LatLngBounds.Builder boundsBuider = new LatLngBounds.Builder();

                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                // A long press hands the current map type to MapViewChangeListener and lets it act
                // on this view.
                googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                    @Override
                    public void onMapLongClick(LatLng latLng) {

                        GoogleMap googleMap = getGoogleMap();
                        if (googleMap == null) {
                            return;
                        }

                        MapViewChangeListener mapViewChangeListener = new MapViewChangeListener(googleMap.getMapType(), MapView.this);
                        mapViewChangeListener.onClick(MapView.this);
                    }
                });

                // Clearing first keeps each redraw from stacking markers on top of those from the
                // previous one.
                googleMap.clear();

                if (mapData != null) {

                    // The list is raw, so each element is cast to MarkerOptions. Every marker
                    // position widens the camera bounds.
                    for (Object o : mapData.getMarkerOptions()) {
                        MarkerOptions opt = (MarkerOptions) o;
                        Marker marker = googleMap.addMarker(opt);
                        boundsBuider.include(marker.getPosition());
                    }

                    googleMap.setOnInfoWindowClickListener(mapData.getOnInfoWindowClickListener(getContext()));
                }

                // Without a known location a fixed fallback coordinate is used, so the bounds
                // always hold at least one point before build() is called.
                if (currentLoc != null) myLatLng = new LatLng(currentLoc.getLatitude(), currentLoc.getLongitude());
                else myLatLng = new LatLng(40.716667, -74.000000);

                boundsBuider.include(myLatLng);

                googleMap.addMarker(new MarkerOptions().position(myLatLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.blue_dot)));

                // Animates the camera to fit every marker with 50 pixels of padding. With only the
                // blue dot, the bounds are a single point.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuider.build(), 50));
            } else {
                Toast.makeText(getContext(), Utils.getLocalString("mapIsUnavailable", "map is unavailable"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any failure while drawing is only logged, and the map stays as far as drawing got.
            Timber.e(e, "Nearby loading tab error on PostExecute");
        }
    }

    @Override
    public void setGoogleMapType(int mapType) {

    }

    protected void setMapData(MapData mapData) {
        this.mapData = mapData;
        updateMap();
    }

    /**
     * Runs on every data change and every attach. getMapAsync calls onMapReady back, which redraws
     * using the location read here.
     */
    protected void updateMap() {
        currentLoc = GlobalApplication.getInstance().getLocation();
        mapFragment.getMapAsync(this);
    }

    /**
     * Implemented by views that supply markers. getMarkerOptions must return MarkerOptions
     * elements, because onMapReady casts them.
     */
    public interface MapData {

        List getMarkerOptions();
        GoogleMap.OnInfoWindowClickListener getOnInfoWindowClickListener(Context context);
    }
}
