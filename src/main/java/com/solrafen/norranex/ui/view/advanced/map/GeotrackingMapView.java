/*
 * Map view that tracks moving sessions: it reloads the map on a timer and, when routes are
 * enabled, draws each session's route as a polyline. Markers are created by the base class;
 * createMarker records which marker belongs to which session id, and after markers are built a
 * route request for all session ids is sent through an interactor. Each route that comes back is
 * added as a polyline stored under its marker id. Selecting a marker raises its route, removing a
 * marker removes its route, and the track button toggles route visibility. A main-thread Handler
 * repeats the refresh while the view is attached to a window.
 */
package com.solrafen.norranex.ui.view.advanced.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.norranex.forms.R;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.AdvancedMapControl;
import com.solrafen.norranex.config.controls.TrackingSettings;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.ui.view.SViewFactory;
import com.solrafen.norranex.ui.view.styled.SystemButton;
import com.solrafen.norranex.utils.ColorUtils;
import com.solrafen.norranex.utils.ViewUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class GeotrackingMapView extends AdvancedMapView
{

    /**
     * Marker id to Polyline; keyed by marker id so removeMarker and setCurrentMarker can find a
     * marker's route directly.
     */
    private Map routes = new HashMap();

    /**
     * Session id to marker id; addRoute uses it to turn a route response's session id into the key
     * for routes. A repeated session id overwrites the earlier marker id.
     */
    private HashMap markers = new HashMap();
    private boolean isEnableRoutes;
    private boolean isShowRoutes = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable dataUpdaterRunnable = null;
    /**
     * Field initializers run after the superclass constructor, so this lookup finds views the base
     * constructor has added.
     */
    private SystemButton trackButton = findViewById(R.id.track);
    private long autoRefreshInterval;
    private GetRouteInteractor getRouteInteractor;

    public GeotrackingMapView(Context context, AdvancedMapControl control, SViewFactory viewFactory)
    {
        super(context, control, viewFactory);
        TrackingSettings settings = control.getTrackingSettings();
        // Refresh rate is configured in seconds; for example 30 becomes 30000 ms between updates.
        autoRefreshInterval = settings.getRefreshRate() * 1000L;
        isEnableRoutes = settings.isEnableRoutes();
        if (isEnableRoutes)
        {
            trackButton.setVisibility(VISIBLE);
            trackButton.setOnClickListener(this);
        }
        else
        {
            trackButton.setVisibility(GONE);
        }

        trackButton.setText("Show routes");

        setDrawCurrentAccuracyCircle(true);
        getRouteInteractor = new GetRouteInteractor(Schedulers.io(), AndroidSchedulers.mainThread());
    }

    private void clearPolylines()
    {
        for (Polyline polyline : (Collection<Polyline>) routes.values())
        {
            polyline.remove();
        }
        routes.clear();
    }

    /**
     * The refresh only runs while the view is VISIBLE, but the next run is scheduled regardless,
     * so the loop keeps going until stopMapAutoUpdate removes it.
     */
    private void doUpdate()
    {
        // check only if view is visible
        if (getVisibility() == VISIBLE)
        {
            updateLoc = true;
            refresh();
        }
        handler.postDelayed(dataUpdaterRunnable, autoRefreshInterval);
    }


    /**
     * With different colors enabled each new route gets the next color from ColorUtils; otherwise
     * all routes share the default color.
     */
    private int getRouteColor()
    {
        int routeColor;
        if (advancedMapControl.getTrackingSettings().isDifferentColors())
        {
            routeColor = ColorUtils.getNextColor();
        }
        else
        {
            routeColor = ColorUtils.getDefaultColor();
        }
        return routeColor;
    }

    /**
     * A z-index of 100 marks the highlighted route. All routes at 100 are reset to 0 first, so at
     * most one route, the selected marker's, stays on top.
     */
    private void setRouteForCurrnetMarkerBolder(final Marker marker)
    {
        if (marker == null)
        {
            return;
        }
        if (routes.size() > 0)
        {
            for (String markerKey : (Set<String>) routes.keySet())
            {
                Polyline polyline = (Polyline) routes.get(markerKey);
                if (polyline != null && polyline.getZIndex() == 100)
                {
                    polyline.setZIndex(0);
                }
            }
            String markerId = marker.getId();
            Polyline polyline = markerId == null ? null : (Polyline) routes.get(markerId);
            if (polyline != null)
            {
                polyline.setZIndex(100);
            }
        }

    }

    private void setVisibleRoutes(boolean isVisible)
    {
        for (Polyline polyline : (Collection<Polyline>) routes.values())
        {
            polyline.setVisible(isVisible);
        }
    }

    private void updateRoute()
    {
        // Guava's transform is a lazy view, so the session ids are read from data when the request
        // walks them.
        Iterable sessionIds = Iterables.transform(data.values(), new Function()
        {
            @Override
            public Object apply(Object input)
            {
                DatasourceItem datasourceItem = (DatasourceItem) input;
                return (String) datasourceItem.getRawValues().get("sessionId");
            }
        });

        if (Iterables.isEmpty(sessionIds))
        {
            return;
        }

        // The table name is found in two steps: this map's data source names a geotracking data
        // source id in its settings, and that data source holds the table name.
        int dyanamoDBDatasourceId = GlobalApplication.getInstance().getAppConfig().getDataSourceById(advancedMapControl.getDataSourceId()).getGeotrackingSettings().getDynamoDataSourceId();
        String dynamoDbTableName = GlobalApplication.getInstance().getAppConfig().getDataSourceById(dyanamoDBDatasourceId).getGeotrackingDynamoDbSettings().getTableName();


        RouteSubscriber routeSubscriber = new RouteSubscriber(this);
        RouteRequest routeRequest = new RouteRequest(dynamoDbTableName, sessionIds);
        getRouteInteractor.execute(routeRequest, routeSubscriber);
    }

    /**
     * isShowRoutes holds the state before the click: false shows the routes and changes the label
     * to "Hide routes", then the flag is flipped.
     */
    private void updateRoutesOverlay()
    {
        if (!isShowRoutes)
        {
            trackButton.setText("Hide routes");
            setVisibleRoutes(true);
        }
        else
        {
            setVisibleRoutes(false);
            trackButton.setText("Show routes");
        }
        isShowRoutes = !isShowRoutes;
    }

    protected void addRoute(String sessionId, LatLng[] routePoints)
    {
        String googleMapMarkerId = (String) markers.get(sessionId);
        GoogleMap map = getGoogleMap();
        if (map != null)
        {
            int color = getRouteColor();
            Polyline polyline = map.addPolyline(new PolylineOptions().add(routePoints).width(7).color(color));
            // New routes follow the current toggle, so routes loaded while hidden stay hidden
            // until the button is pressed.
            polyline.setVisible(isShowRoutes);
            routes.put(googleMapMarkerId, polyline);

        }
    }

    @Override
    protected void clearMap(GoogleMap googleMap)
    {
        // Polylines and session links are cleared together with the base map so no route outlives
        // its marker.
        super.clearMap(googleMap);
        clearPolylines();
        markers.clear();
    }

    @Override
    protected Marker createMarker(DatasourceItem row, LatLngBounds.Builder builder, GoogleMap googleMap)
    {
        Marker googleMapMarker = super.createMarker(row, builder, googleMap);
        if (googleMapMarker != null && row != null)
        {
            String sessionId = row.getRawValues().get("sessionId");
            markers.put(sessionId, googleMapMarker.getId());
        }
        return googleMapMarker;
    }

    @Override
    protected void doAfterMarkersCreation()
    {
        super.doAfterMarkersCreation();

        if (isEnableRoutes)
        {
            updateRoute();
        }
    }

    @Override
    public boolean isVisible()
    {
        return ViewUtils.isVisible(this);
    }

    /**
     * Starting on attach and stopping on detach tie the timer and the route subscription to the
     * window.
     */
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        startpMapAutoUpdate();
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        if (R.id.track == v.getId())
        {
            updateRoutesOverlay();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        stopMapAutoUpdate();
        // Route subscriptions are dropped on detach so no late response adds polylines to a
        // detached view.
        getRouteInteractor.unsubscribe();
        super.onDetachedFromWindow();
    }


    @Override
    protected void removeMarker(Marker marker)
    {
        String markerId = marker.getId();
        //delete polyline
        Polyline currentRoute = (Polyline) routes.get(markerId);
        if (currentRoute != null)
        {
            currentRoute.remove();
            routes.remove(markerId);
        }
        // Removing from the values view deletes one session mapping whose marker id matches.
        markers.values().remove(markerId);
        super.removeMarker(marker);
        Timber.i("deleted marker: " + markerId);
    }

    @Override
    protected void renderView()
    {
        super.renderView();
        //Track button is system button, it need custom visibility logic
        if (trackButton != null)
        {
            trackButton.setVisibility(advancedMapControl.getTrackingSettings().isEnableRoutes() ? VISIBLE : GONE);
        }
    }

    @Override
    protected void setCurrentMarker(final Marker marker)
    {
        super.setCurrentMarker(marker);
        setRouteForCurrnetMarkerBolder(marker);
    }

    @Override
    public void setVisible(boolean visible)
    {
        ViewUtils.setVisible(this, visible);
    }

    /**
     * The null check keeps repeated attaches from scheduling a second loop; stopMapAutoUpdate
     * resets it to null so a later attach starts again.
     */
    public void startpMapAutoUpdate()
    {
        if (dataUpdaterRunnable == null)
        {
            dataUpdaterRunnable = new MapUpdaterRunnable(GeotrackingMapView.this);
            handler.postDelayed(dataUpdaterRunnable, autoRefreshInterval);
        }
    }

    public void stopMapAutoUpdate()
    {
        handler.removeCallbacks(dataUpdaterRunnable);
        dataUpdaterRunnable = null;
    }

    /**
     * Holds the view only through a WeakReference, so a pending Handler post does not keep the
     * view reachable; once the view is collected the post does nothing and is not rescheduled.
     */
    private static final class MapUpdaterRunnable implements Runnable
    {
        private final WeakReference view;

        MapUpdaterRunnable(GeotrackingMapView view)
        {
            this.view = new WeakReference(view);
        }

        @Override
        public void run()
        {
            GeotrackingMapView mapView = (GeotrackingMapView) view.get();
            if (mapView != null)
            {
                mapView.doUpdate();
            }
        }
    }

    /**
     * Handles route responses from the interactor: each onNext adds one polyline, and completion
     * or error hides the overlay. It also holds the view only weakly.
     */
    private static final class RouteSubscriber extends DisposableSubscriber<RouteResponse>
    {
        private WeakReference mapViewWeakReference;

        RouteSubscriber(GeotrackingMapView mapView)
        {
            this.mapViewWeakReference = new WeakReference(mapView);
        }

        @Override
        public void onComplete()
        {
            GeotrackingMapView mapView = (GeotrackingMapView) mapViewWeakReference.get();
            if (mapView != null)
            {
                mapView.setVisibilityOverlay(GONE);
            }
        }

        @Override
        public void onError(Throwable t)
        {
            Timber.e(t, "Route loading failed");
            GeotrackingMapView mapView = (GeotrackingMapView) mapViewWeakReference.get();
            if (mapView != null)
            {
                mapView.setVisibilityOverlay(GONE);
            }
        }

        @Override
        public void onNext(RouteResponse routeResponse)
        {
            GeotrackingMapView mapView = (GeotrackingMapView) mapViewWeakReference.get();
            if (mapView != null)
            {
                mapView.addRoute(routeResponse.getSessionId(), routeResponse.getRoute());
            }

        }
    }
}
