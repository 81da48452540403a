package com.solrafen.norranex.ui.view.advanced.map;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.solrafen.norranex.config.values.SFormValue;

/**
 * The Google map of an advanced map view, with the annotation of the pin tapped last floating
 * over it: above the pin when there is room, else below, moving with the camera. A tap on the
 * annotation or on a pin, and the map being ready, go to the container listener; a tap on the map
 * closes the annotation.
 */
public class SMapViewContainer extends FrameLayout implements OnMapReadyCallback {

    public interface OnMapContainerListener {
        void mapCreated(GoogleMap googleMap);

        /**
         * @param marker the pin tapped, or null when the map was tapped away from the pins
         */
        void onMarkerClick(Marker marker);

        void onClickAnnotationView(Marker marker);
    }

    private final MapView mapView;
    private final AnnotationViewFactory annotationViewFactory;
    private GoogleMap googleMap;
    private OnMapContainerListener mapContainerListener;
    private AdvancedMapView advancedMapView;
    private int markerHeight;
    private Marker annotatedMarker;
    private AnnotationView annotationView;

    public SMapViewContainer(Context context, AnnotationViewFactory annotationViewFactory) {
        super(context);
        this.annotationViewFactory = annotationViewFactory;
        mapView = new MapView(context);
        addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mapView.onCreate(null);
        mapView.getMapAsync(this);
    }

    public void setMapContainerListener(OnMapContainerListener mapContainerListener) {
        this.mapContainerListener = mapContainerListener;
    }

    /**
     * The view whose rows the annotations show.
     */
    public void setAdvancedMapView(AdvancedMapView advancedMapView) {
        this.advancedMapView = advancedMapView;
    }

    /**
     * How high a pin stands above its point, so the annotation does not cover it.
     */
    public void setMarkerHeight(int markerHeight) {
        this.markerHeight = markerHeight;
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (mapContainerListener != null) {
                    mapContainerListener.onMarkerClick(marker);
                }
                showAnnotationView(marker);
                return false;
            }
        });
        map.setOnMapClickListener(latLng -> {
            hideAnnotationView();
            if (mapContainerListener != null) {
                mapContainerListener.onMarkerClick(null);
            }
        });
        map.setOnCameraMoveListener(this::placeAnnotationView);
        if (mapContainerListener != null) {
            mapContainerListener.mapCreated(map);
        }
    }

    private void showAnnotationView(final Marker marker) {
        hideAnnotationView();
        if (advancedMapView == null || !annotationViewFactory.hasAnnotation()) {
            return;
        }
        SFormValue formValue = advancedMapView.getAnnotationFormValue(marker.getId());
        if (formValue == null) {
            return;
        }
        annotationView = annotationViewFactory.create();
        annotationView.setValues(formValue);
        annotationView.getView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapContainerListener != null) {
                    mapContainerListener.onClickAnnotationView(marker);
                }
            }
        });
        annotatedMarker = marker;
        annotationView.setOrientation(MapAnnotationDrawable.ORIENTATION_DOWN);
        addView(annotationView.getView(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        annotationView.getView().setVisibility(INVISIBLE);
        // The size is known after the next layout pass.
        post(this::placeAnnotationView);
    }

    /**
     * Puts the annotation over its pin: centred on it, above the pin's head, or below its point
     * when there is no room above.
     */
    private void placeAnnotationView() {
        if (annotationView == null || annotatedMarker == null || googleMap == null) {
            return;
        }
        View view = annotationView.getView();
        Point point = googleMap.getProjection().toScreenLocation(annotatedMarker.getPosition());
        int width = view.getWidth();
        int height = view.getHeight();
        int top = point.y - markerHeight - height;
        int orientation = MapAnnotationDrawable.ORIENTATION_DOWN;
        if (top < 0) {
            top = point.y;
            orientation = MapAnnotationDrawable.ORIENTATION_UP;
        }
        annotationView.setOrientation(orientation);
        view.setTranslationX(point.x - width / 2f);
        view.setTranslationY(top);
        view.setVisibility(VISIBLE);
    }

    public void hideAnnotationView() {
        if (annotationView != null) {
            removeView(annotationView.getView());
            annotationView = null;
        }
        annotatedMarker = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mapView.onStart();
        mapView.onResume();
    }

    @Override
    protected void onDetachedFromWindow() {
        mapView.onPause();
        mapView.onStop();
        mapView.onDestroy();
        super.onDetachedFromWindow();
    }
}
