/*
 * Shows a Google Map inside a form screen, with a marker for each data-source row that holds a
 * location, plus a marker for the device position and any advanced-search areas. When the map is
 * ready, mapCreated builds a query from the control configuration and the searchable value and
 * gives it to a DataSourceAdapter. The adapter's callbacks show and hide a progress overlay and
 * pass the loaded rows to createMarker, which draws them and fits the camera around everything
 * drawn. The data map, keyed by marker id, links each marker back to its row; marker selection,
 * edit, delete, annotation values and detail views all read from it. Toolbar buttons open add,
 * edit, list and detail forms, share a map snapshot, or switch fullscreen mode. getState and
 * loadState save and restore the camera, the selection and the screen layout.
 */
package com.solrafen.norranex.ui.view.advanced.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.application.BusMessages;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.config.WhereItem;
import com.solrafen.norranex.config.controls.AdvancedMapControl;
import com.solrafen.norranex.config.controls.ControlType;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.database.DataSourceManager;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.entity.DsSearchFilter;
import com.solrafen.norranex.config.database.entity.value.DsImageValue;
import com.solrafen.norranex.config.database.entity.value.DsLocationValue;
import com.solrafen.norranex.config.database.entity.value.DsValue;
import com.solrafen.norranex.config.database.query.SelectDataQuery;
import com.solrafen.norranex.config.iap.InterstitialAdSettings;
import com.solrafen.norranex.config.themes.AppThemeLite;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SLocationValue;
import com.solrafen.norranex.config.values.SSearchableValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.imageloader.GlideApp;
import com.solrafen.norranex.interfaces.GoogleMapListener;
import com.solrafen.norranex.interfaces.HasSerializableState;
import com.solrafen.norranex.interfaces.Refreshable;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.navigation.NavigationAction;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.ui.activities.DataSourceAdapter;
import com.solrafen.norranex.ui.listeners.MapViewChangeListener;
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.AdvancedSearchClickListener;
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.Executor;
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.SButtonActionFactory;
import com.solrafen.norranex.ui.view.LockableScrollView;
import com.solrafen.norranex.ui.view.SEditTextView;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.ui.view.SViewFactory;
import com.solrafen.norranex.ui.view.advanced.AdvancedControlHelper;
import com.solrafen.norranex.ui.view.styled.SystemButton;
import com.solrafen.norranex.utils.DistanceUtils;
import com.solrafen.norranex.utils.InputHistoryManager;
import com.solrafen.norranex.utils.LocationUtils;
import com.solrafen.norranex.utils.ServerSearchConditionsHelper;
import com.solrafen.norranex.utils.StylingUtils;
import com.solrafen.norranex.utils.FileUtils;
import com.solrafen.norranex.utils.Utils;
import com.solrafen.norranex.utils.ViewUtils;
import com.solrafen.norranex.utils.filter.QueryUtils;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

/**
 * Acts as its own click handler for the toolbar buttons, as the map container's listener for map
 * creation and marker clicks, and as the adapter's listener for load results. Its SView methods
 * tie it into the form framework.
 */
public class AdvancedMapView extends FrameLayout
    implements SView, GoogleMapListener, SMapViewContainer.OnMapContainerListener, DataSourceAdapter.Listener, Refreshable,
        HasSerializableState, AnnotationView.Listener, View.OnClickListener {

    // view tag key under which the previous screen state is kept
    private static final int BUTTON_TAG_STATE = -123;

    /**
     * Maps a marker id to the DatasourceItem drawn by that marker. createMarker fills it, clearMap
     * empties it and removeMarker drops single entries. The current-position marker and the
     * search-area stars are never put in it, so a lookup for them returns null.
     */
    protected Map data;

    protected AdvancedMapControl advancedMapControl;
    private Context context;
    private DatasourceItem parentDatasourceItem;
    private DataSourceAdapter dataSourceAdapter;

    /**
     * Both colours use the same blue. The stroke is fully opaque and the fill has alpha 100 of
     * 255, so map detail stays visible under the accuracy circle.
     */
    private final int accuracyStrokeColor = Color.argb(255, 130, 182, 228);
    private final int accuracyFillColor = Color.argb(100, 130, 182, 228);
    /**
     * The accuracy circle is drawn only after setDrawCurrentAccuracyCircle(true). With the default
     * false, only the blue dot is shown.
     */
    private boolean drawCurrentAccuracyCircle = false;
    private Marker currentPositionMarker;
    private Circle currentAccuracyCircle;
    /**
     * Holds Runnables that wait for the next marker pass. loadState queues a camera move here when
     * the map does not exist yet, and doAfterMarkersCreation posts each one and then empties the
     * list.
     */
    private List afterMarkersCreation = new ArrayList<>();
    /**
     * Holds the id of the selected marker, or null when nothing is selected. getState saves it and
     * loadState restores it.
     */
    private String currentOpenedMarkerHash;
    /**
     * Supplies the search filters that are read under the key "null". refresh, simpleSearch and
     * mapCreated read it without a null check, so setValue must run before any of them.
     */
    private SSearchableValue value;
    private boolean isInFullScreen = false;

    private Config config;

    static public class State implements Serializable {
        private static final long serialVersionUID = 416917248270591860L;

        public double lat, lon;
        public float bearing, tilt, zoom;
        public String openedMarker;
        public ScreenState screenState;
    }

    static public class ScreenState implements Serializable {
        private static final long serialVersionUID = -6003088268144692823L;
        public boolean isParentScrollable;
        public boolean isFullscreen;
        public int left, top, width, height;
        public int mapType;
        public int parentScrollY;
        public ScreenState prevScreenState;
    }


    /**
     * The order of steps matters here. The layout is inflated before the buttons are looked up.
     * The map container goes in at index 0 of the wrapper, so the other children of the wrapper
     * draw above it. The overlay is added last, so it covers everything when it is visible.
     * renderView and addListeners both need the buttons that were found earlier.
     */
    public AdvancedMapView(Context context, AdvancedMapControl advancedMapControl, final SViewFactory factory) {
        super(context);

        this.context = context;
        this.advancedMapControl = advancedMapControl;

        data = new HashMap();
        config = GlobalApplication.getInstance().getAppConfig();
        // mapType must be set before addListeners runs, because MapViewChangeListener receives
        // this int value when it is built.
        mapType = GoogleMap.MAP_TYPE_NORMAL;

        // The context is cast to Activity, so building this view with any other context throws
        // ClassCastException.
        Activity activity = (Activity) context;
        activity.getLayoutInflater().inflate(R.layout.advanced_map, this, true);
        advanceSearchButton = findViewById(R.id.btn_advanced_search);
        addButton = findViewById(R.id.btn_add);
        editButton = findViewById(R.id.btn_edit);
        deleteButton = findViewById(R.id.delete);
        refreshButton = findViewById(R.id.refresh);
        shareButton = findViewById(R.id.share_button);
        listButton = findViewById(R.id.list_button);
        viewButton = findViewById(R.id.view_button);
        fullscreenButton = findViewById(R.id.expand_to_full_screen_button);
        bottomMenuButton = findViewById(R.id.bottom_menu_button);
        bottomMenu = findViewById(R.id.bottom_menu);
        currentLoc = GlobalApplication.getInstance().getLocation();

        LayoutInflater inflater = (LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // The overlay is inflated without attaching it, so it can be added after the map wrapper
        // and sit on top of it.
        overlay = inflater.inflate(R.layout.progress_overlay, this, false);
        overlay.setFocusableInTouchMode(true);
        // The overlay stays hidden until onDataLoadingStarted shows it.
        setVisibilityOverlay(View.GONE);

        simpleSearchToolbar = findViewById(R.id.simpleSearchToolbar);
        simpleSearchToolbar.setVisibility(GONE);
        toolbarSearchField = new SEditTextView(getContext(), "defaultInputTheme");
        toolbarSearchField.setHistoryEnabled(true);
        // The input history is keyed by the control id; simpleSearch adds each search phrase under
        // the same id.
        InputHistoryManager.setInputHistory(advancedMapControl.getControlId(), toolbarSearchField);
        toolbarSearchField.setTypeface(StylingUtils.getAppTypeFace());
        toolbarSearchField.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        toolbarSearchField.setInputType(InputType.TYPE_CLASS_TEXT);
        toolbarSearchField.setSingleLine();
        toolbarSearchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        toolbarSearchField.setVisibility(VISIBLE);
        simpleSearchToolbar.addView(toolbarSearchField);
        toolbarSimpleSearchButton = new SystemButton(getContext());
        toolbarSimpleSearchButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0f));
        toolbarSimpleSearchButton.setText(Utils.getLocalString("searchButton"));
        toolbarSearchField.setVisibility(VISIBLE);
        simpleSearchToolbar.addView(toolbarSimpleSearchButton);

        requestor = NewNorranexRequestor.getSharedInstance();

        // The annotation factory gets this view as its listener, so taps inside annotation views
        // reach onClickAnnotationView and onViewClick.
        AnnotationViewFactory annotationViewFactory = createAnnotationView(factory);
        mapView = new SMapViewContainer(context, annotationViewFactory);
        // The empty title has no effect, because getMarkerHeightWithoutGap always returns 39dp in
        // pixels.
        int markerHeightWithoutGap = getMarkerHeightWithoutGap("");
        mapView.setMarkerHeight(markerHeightWithoutGap);
        mapView.setAdvancedMapView(this);
        FrameLayout wrapper = findViewById(R.id.map_wrapper_layout);
        wrapper.addView(mapView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // renderView also gives the fullscreen button its click listener, but only for FRAME
        // controls.
        renderView();
        addListeners();
        addView(overlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mapView.setMapContainerListener(this);
    }

    /**
     * Generic buttons route to onClick. The advanced-search and view buttons get their own
     * listeners. The simple-search listeners are installed only when the control enables simple
     * search; otherwise the field and its button do nothing.
     */
    private void addListeners() {
        refreshButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        bottomMenuButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        advanceSearchButton.setOnClickListener(new AdvancedSearchClickListener(advancedMapControl, this));
        // The current mapType is passed by value, so this listener sees the value from the time of
        // construction, not later changes.
        viewButton.setOnClickListener(new MapViewChangeListener(mapType, this));
        if (advancedMapControl.isShowSimpleSearch()) {
            toolbarSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the IME search action runs a search and consumes the event by returning
                    // true. Any other action returns false and falls through to the default
                    // handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        simpleSearch(v.getText().toString());
                        toolbarSearchField.clearFocus();
                        return true;
                    }
                    return false;
                }
            });
            toolbarSearchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Emptying the field, for example by deleting the last character, runs an
                    // empty search at once, which brings back the results without a search phrase.
                    if (StringUtils.isEmpty(charSequence)) {
                        simpleSearch("");
                        toolbarSearchField.clearFocus();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
            toolbarSimpleSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    simpleSearch(toolbarSearchField.getText().toString());
                    toolbarSearchField.clearFocus();
                }
            });
        }
    }

    /**
     * Opens the add form in MODE_ADD with a new empty row. The row already carries this control's
     * data source and the current parent item, so a saved row belongs under the same parent. The
     * bundle passes this control's id as parentControlId.
     */
    private void addPin() {
        String formControlId = advancedMapControl.getAddFormControlId();
        SFormValue formValue = new SFormValue(formControlId);
        DatasourceItem datasourceItem = DatasourceItem.createEmpty();
        datasourceItem.setDataSourceId(advancedMapControl.getDataSourceId());
        datasourceItem.setParentItem(parentDatasourceItem);
        formValue.setDatasourceItem(datasourceItem);
        formValue.setMode(SFormValue.MODE_ADD);
        Bundle bundle = new Bundle();
        bundle.putString("parentControlId", advancedMapControl.getControlId());
        GlobalApplication.getInstance().getAppFormManager().pushForm(advancedMapControl.getAddFormControlId(),
                formValue, NavigationAction.ADVANCED_CONTROL_ADD_OR_EDIT,
                bundle
        );
    }

    /**
     * Chooses which conditions go into the query. Example: with alwaysApplyServerSearchWhereClause
     * true, the server search filter under "null" is applied even if advanced where items exist.
     * With it false and one where item configured, the where items of the query are replaced by
     * that list. With no where items at all, the filter is always used.
     */
    public static void assignSearchFilter(AdvancedMapControl advancedMapControl,
                                          SelectDataQuery query, SSearchableValue searchableValue) {
        if (advancedMapControl.isAlwaysApplyServerSearchWhereClause() ||
                (advancedMapControl.getAdvancedSearchWhereItems() == null || advancedMapControl.getAdvancedSearchWhereItems().isEmpty())) {
            ServerSearchConditionsHelper.assignToQuery(query, searchableValue.getDsSearchFilters()
                    .get("null"));
        } else {
            query.setWhereItems(advancedMapControl.getAdvancedSearchWhereItems());
        }
    }

    /**
     * Toggles the bottom menu and swaps the button icon, so it shows up while the menu is closed
     * and down while it is open.
     */
    private void clickBottomMenu() {
        if (bottomMenu.getVisibility() == View.VISIBLE) {
            bottomMenu.setVisibility(View.GONE);
            bottomMenuButton.setBackgroundResource(R.drawable.map_menu_up);
        } else {
            bottomMenu.setVisibility(View.VISIBLE);
            bottomMenuButton.setBackgroundResource(R.drawable.map_menu_down);
        }
    }

    private AnnotationViewFactory createAnnotationView(final SViewFactory factory) {
        return new AnnotationViewFactory(getContext(), advancedMapControl, config, factory, this);
    }

    /**
     * Does nothing when no location is known. Otherwise it adds the blue dot and, if enabled, a
     * circle whose radius is the location accuracy in metres. It keeps references to both so
     * setCurrentLoc can move them later. It adds the point to the bounds, so the camera fit
     * includes the device.
     */
    private void createCurrentPositionMarker(GoogleMap map, LatLngBounds.Builder bounds) {
        if (currentLoc != null) {
            double lat = currentLoc.getLatitude();
            double lng = currentLoc.getLongitude();

            LatLng latLng = new LatLng(lat, lng);

            currentPositionMarker = map.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.blue_dot)));

            if (drawCurrentAccuracyCircle) {
                float accuracy = currentLoc.getAccuracy();
                currentAccuracyCircle = map.addCircle(new CircleOptions()
                        .center(latLng)
                        .radius(accuracy)
                        .strokeColor(accuracyStrokeColor)
                        .fillColor(accuracyFillColor)
                        .strokeWidth(2));
            }
            bounds.include(latLng);
        }
    }

    /**
     * Draws one circle and one star marker for each where item that has a "location" variable, and
     * skips items where that variable is empty. The star is anchored at its centre, so it sits on
     * the centre of the circle.
     */
    private void createSearchAreaOnMap(GoogleMap googleMap, LatLngBounds.Builder bounds, List advancedSearchWhereItems) {
        double lat;
        double lng;
        double radiusKm;
        double radiusMeters;

        CircleOptions circleOptions;
        SLocationValue location;
        Iterator<WhereItem> iter = advancedSearchWhereItems.iterator();

        while (iter.hasNext()) {
            WhereItem item = iter.next();
            if (!StringUtils.isEmpty(item.getQueryVarValue("location"))) {
                location = LocationUtils.parseLocation(item.getQueryVarValue("location"), null);
                lat = location.getLatitude();
                lng = location.getLongitude();
                // Double.valueOf throws NumberFormatException if "distance" is not a number, and
                // nothing here catches it.
                radiusKm = Double.valueOf(item.getQueryVarValue("distance"));

                // A radius in "Miles" goes through mi2km first. Any other unit goes straight to
                // km2m as kilometres. Example: distance "5" with unit "Km" becomes km2m(5.0).
                if (item.getQueryVarValue("distanceUnit").equals("Miles")) {
                    radiusKm = DistanceUtils.mi2km(radiusKm);
                }

                radiusMeters = DistanceUtils.km2m(radiusKm);
                LatLng ll = new LatLng(lat, lng);
                circleOptions = new CircleOptions();
                circleOptions.center(ll).radius(radiusMeters).strokeColor(NorranexApplication.getAppTheme().getBackgroundColor());
                googleMap.addCircle(circleOptions);
                googleMap.addMarker(
                        new MarkerOptions().position(ll).anchor(0.5f, 0.5f).icon(
                                BitmapDescriptorFactory.fromResource(android.R.drawable.star_big_on)));

                bounds.include(ll);
            }
        }

    }

    /**
     * The marker comes from the delete button's tag, which setCurrentMarker sets. A null tag means
     * nothing is selected, and a toast is shown instead of the dialog.
     */
    private void deletePin(final Marker marker) {
        if (marker != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setMessage(Utils.getLocalString("deleteConfirmation", "Do you want to delete this item?"))
                    .setPositiveButton(Utils.getLocalString("okButton", "OK"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int id) {
                            // Runs only after the user confirms. The row is deleted from the data
                            // source, and its marker is removed from the map.
                            removeMarker(marker);
                            dialogInterface.cancel();
                        }
                    }).setNegativeButton(Utils.getLocalString("cancelButton"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alertDialog.create().show();
        } else {
            Toast.makeText(getContext(), Utils.getLocalString("noneSelectedMessage",
                    "None selected"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Finds the row for the selected marker in data and opens it in the edit form. With no
     * selection, it only shows a toast.
     */
    private void editPin(Marker marker) {
        if (marker != null) {
            DatasourceItem item = (DatasourceItem) data.get(marker.getId());
            onItemEdit(item);
        } else {
            Toast.makeText(getContext(), Utils.getLocalString("noneSelectedMessage", "None selected"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true only when the control allows owners to change their own items and the signed-in
     * user's id string equals the item's owner id.
     */
    private boolean hasAllowChangeToOwner(String norranexUserId) {
        String currentUserId = GlobalApplication.getInstance().getUserInfo().getId().toString();
        return advancedMapControl.isAllowChangeToOwner() && currentUserId.equals(norranexUserId);
    }

    /**
     * A null item, meaning no selection or a marker without a row, always gives false, so the
     * delete button stays disabled.
     */
    private boolean isAllowItemDelete(DatasourceItem locationItem) {
        return locationItem != null && (isUserHasDeletePermission() ||
                hasAllowChangeToOwner(locationItem.getNorranexUserId()));
    }

    /**
     * Same rule as isAllowItemDelete, but it uses the update permission list.
     */
    private boolean isAllowItemEdit(DatasourceItem locationItem) {
        return locationItem != null && (isUserHasUpdatePermission() ||
                hasAllowChangeToOwner(locationItem.getNorranexUserId()));
    }

    /**
     * To enter fullscreen, the current layout is saved on the button tag, the parent scroll view
     * is scrolled to the top and locked, the view is brought to the front, and renderView shows
     * both toolbars. To leave, the saved state is restored, which also restores the state that was
     * chained behind it.
     */
    private void makeFullScreen(boolean fullscreen) {
        if (fullscreen) {
            // keep main map settings
            ScreenState prevScreenState = saveScreenState();
            // This keyed tag is separate from the plain tag that openFullscreen uses as its
            // toggle, so the two never overwrite each other.
            fullscreenButton.setTag(BUTTON_TAG_STATE, prevScreenState);

            Activity activity = (Activity) this.context;
            activity.getFragmentManager().findFragmentByTag("mainFragment");

            getParent().requestLayout();
            // switch parent scrollview from scrollable to nonscrollable
            if (getParent() != null && getParent().getParent() != null && getParent().getParent() instanceof LockableScrollView) {
                LockableScrollView scrollView = (LockableScrollView) getParent().getParent();
                scrollView.scrollTo(0, 0);
                scrollView.setScrollingEnabled(false);
                scrollView.requestLayout();
            }

            // bring component to front
            bringToFront();

            fullscreenButton.setImageResource(R.drawable.ic_action_return_from_full_screen);
            isInFullScreen = true;

            renderView();
        } else {
            restoreScreenState((ScreenState) fullscreenButton.getTag(BUTTON_TAG_STATE));
        }
    }

    /**
     * Stopping the running animation first means an animateCamera already in progress, such as the
     * bounds fit in createMarker, cannot override the restored position. Nothing happens when the
     * map does not exist.
     */
    private void moveCameraToPosition(CameraPosition newCameraPos) {
        GoogleMap googleMap = getGoogleMap();
        if (googleMap != null) {
            googleMap.stopAnimation();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(newCameraPos));
        }
    }

    /**
     * The plain tag stores the next action. Example: on the first click the tag is null, so
     * fullscreen is entered and the tag becomes false. The second click reads false, leaves
     * fullscreen and sets the tag back to true.
     */
    private void openFullscreen(View fullScreenButton) {
        Boolean stateDetails = (Boolean) fullScreenButton.getTag();
        boolean isEnter = stateDetails == null || stateDetails;
        makeFullScreen(isEnter);
        fullScreenButton.setTag(!isEnter);
    }

    /**
     * Opens the list form for the same parent item. An empty item is used when there is no parent,
     * so the form never gets a null item.
     */
    private void openListView() {
        String formControlId = advancedMapControl.getListRepresentationControlId();
        SFormValue formValue = new SFormValue(formControlId);

        DatasourceItem datasourceItem = (parentDatasourceItem == null) ? DatasourceItem.createEmpty() : parentDatasourceItem;

        formValue.setDatasourceItem(datasourceItem);

        GlobalApplication.getInstance().getAppFormManager().pushForm(formControlId,
                formValue
        );
    }

    /**
     * Restores the scroll position and lock, the map type and the fullscreen flag. The map type is
     * only stored by setGoogleMapType; the map applies it when mapCreated runs.
     */
    private void restoreScreenState(ScreenState state) {
        isInFullScreen = state.isFullscreen;
        if (getParent() != null && getParent().getParent() != null && getParent().getParent() instanceof LockableScrollView) {
            LockableScrollView scrollView = (LockableScrollView) getParent().getParent();
            scrollView.setScrollingEnabled(state.isParentScrollable);
            scrollView.scrollTo(0, state.parentScrollY);
        }
        getParent().requestLayout();

        // restore map view
        setGoogleMapType(state.mapType);
        // The restored state's own previous state goes back on the tag, so the next exit can step
        // back one more level.
        fullscreenButton.setTag(BUTTON_TAG_STATE, state.prevScreenState);
        // Example: a restored fullscreen value of true sets the toggle tag to false, so the next
        // click leaves fullscreen.
        fullscreenButton.setTag(!isInFullScreen);

        if (isInFullScreen) {
            fullscreenButton.setImageResource(R.drawable.ic_action_return_from_full_screen);
            bringToFront();
        } else {
            fullscreenButton.setImageResource(R.drawable.ic_action_full_screen);
        }
        renderView();
    }

    /**
     * When the view is not inside a LockableScrollView, parentScrollY stays 0 and
     * isParentScrollable stays false. Restoring such a state does not touch any scroll view.
     */
    private ScreenState saveScreenState() {
        ScreenState state = new ScreenState();
        state.mapType = mapType;

        // save parent scrollview parameters
        if (getParent() != null && getParent().getParent() != null && getParent().getParent() instanceof LockableScrollView) {
            LockableScrollView scrollView = (LockableScrollView) getParent().getParent();
            state.parentScrollY = scrollView.getScrollY();
            state.isParentScrollable = scrollView.isScrollable();
        }
        state.prevScreenState = (ScreenState) fullscreenButton.getTag(BUTTON_TAG_STATE);
        state.isFullscreen = isInFullScreen;
        return state;
    }

    /**
     * The snapshot arrives later through the callback. The callback writes the bitmap as PNG to
     * the screenshot file, wraps the file in a file-provider Uri, and starts an ACTION_SEND intent
     * with it. Any failure during these steps is logged and shown as a localized error toast.
     */
    private void shareMap() {
        GoogleMap googleMap = getGoogleMap();

        GoogleMap.SnapshotReadyCallback snapshotReadyCallback = new GoogleMap.SnapshotReadyCallback() {
            Bitmap bitmap;

            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                bitmap = snapshot;
                try {

                    File screenShotFile = ViewUtils.getScreenShotFile();
                    // The stream is closed by try-with-resources before the intent is sent, so the
                    // receiving app reads a complete file. The quality value 90 has no effect for
                    // PNG.
                    try (FileOutputStream out = new FileOutputStream(screenShotFile)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                        out.flush();
                    }

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    Uri uri = FileUtils.convertUriForFileProvider(getContext(), screenShotFile);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    FileUtils.grantUriPermissionForFileProvider(getContext(), uri, intent);
                    getContext().startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), Utils.getLocalString("error"), Toast.LENGTH_LONG).show();
                }
            }
        };

        // The callback is built before this check but is used only when a map exists; without a
        // map, only the unavailable-map toast is shown.
        if (googleMap == null) {
            showUnavailableMapMessage();
        } else {
            googleMap.snapshot(snapshotReadyCallback);
        }
    }

    private void showUnavailableMapMessage() {
        Toast.makeText(getContext(), Utils.getLocalString("mapIsUnavailable", "map is unavailable"), Toast.LENGTH_LONG).show();
    }

    /**
     * The map and data are cleared before the null check, so a missing map still wipes old
     * results. The adapter's current query is then changed in place with the phrase and the "null"
     * filter and run again. The phrase is stored in history only after the query starts, and false
     * is returned only when there is no map.
     */
    private boolean simpleSearch(String searchPhrase) {
        GoogleMap googleMap = getGoogleMap();
        clearMap(googleMap);
        if (googleMap == null) {
            showUnavailableMapMessage();
            return false;
        }

        Utils.hideKeyboard(getContext(), toolbarSearchField);
        mapView.hideAnnotationView();
        setCurrentMarker(null);

        SelectDataQuery currentQuery = getDataSourceAdapter().getQuery();
        DsSearchFilter searchFilter = value.getDsSearchFilters().get("null");
        QueryUtils.getSimpleSearchQuery(advancedMapControl, searchPhrase, currentQuery, searchFilter);

        getDataSourceAdapter().doQuery();
        InputHistoryManager.addInputHistory(getControlId(), toolbarSearchField);
        return true;
    }

    /**
     * googleMap.clear removes every marker and circle, including the current-position dot. data is
     * emptied even when there is no map.
     */
    protected void clearMap(GoogleMap googleMap) {
        if (googleMap != null) {
            googleMap.clear();
        }
        data.clear();
    }

    /**
     * Adds a marker only when the configured location field holds a DsLocationValue with a
     * non-null value; otherwise it returns null and records nothing. A fixed pin icon takes
     * priority over a per-row image field. The default map_marker icon stays until Glide delivers
     * the custom bitmap through PinTarget.
     */
    protected Marker createMarker(DatasourceItem location, final LatLngBounds.Builder bounds, GoogleMap googleMap) {
        DsValue dsValue = location.getValues().get(advancedMapControl.getLocationFieldId());

        Marker marker = null;
        if (dsValue instanceof DsLocationValue) {
            DsLocationValue dsLocationValue = (DsLocationValue) dsValue;

            if (dsLocationValue.getValue() != null) {
                DsLocationValue.LatLng val = dsLocationValue.getValue();
                marker = googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(val.latitude, val.longitude))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker)));
                data.put(marker.getId(), location);

                if (bounds != null) {
                    bounds.include(marker.getPosition());
                }

                String iconUrl = null;
                if (advancedMapControl.getPinIcon() != null) {
                    iconUrl = advancedMapControl.getPinIcon();
                } else if (advancedMapControl.getPinIconField() != null) {
                    DsValue iconValue = location.getValues().get(advancedMapControl.getPinIconField());
                    if (iconValue instanceof DsImageValue) {
                        iconUrl = ((DsImageValue) iconValue).getPath();
                    }
                }

                if (StringUtils.isNotBlank(iconUrl)) {
                    // 39dp matches getMarkerHeightWithoutGap, so custom icons are the same height
                    // the container uses for markers.
                    int pinSize = Utils.getPixelsFromDp(getContext(), 39);
                    GlideApp.with(getContext())
                            .asBitmap()
                            .load(iconUrl)
                            .fitCenter()
                            .into(new PinTarget(pinSize, marker));
                }
            }
        }
        return marker;
    }

    /**
     * Each Runnable is posted to the UI thread's queue and removed at once, so it runs one time
     * only, after the current createMarker call, including its animateCamera, has returned.
     */
    protected void doAfterMarkersCreation() {
        for (Iterator<Runnable> i = afterMarkersCreation.iterator(); i.hasNext(); ) {
            post(i.next());
            i.remove();
        }
    }

    /**
     * Without a map it shows a toast and draws nothing. Otherwise the bounds collect the device
     * position, every row with a location and every search area. The subclass hooks run around the
     * row markers, and the camera is then fitted to the bounds.
     */
    public void createMarker(List locations) {

        GoogleMap googleMap = getGoogleMap();

        if (googleMap == null) {
            showUnavailableMapMessage();
            return;
        }
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        createCurrentPositionMarker(googleMap, bounds);

        doBeforeMarkerCreation();
        for (Iterator<DatasourceItem> iter = locations.iterator(); iter.hasNext(); ) {
            DatasourceItem location = iter.next();
            createMarker(location, bounds, googleMap);
        }

        List advancedSearchWhereItems = advancedMapControl.getAdvancedSearchWhereItems();
        if (advancedSearchWhereItems != null) {
            createSearchAreaOnMap(googleMap, bounds, advancedSearchWhereItems);
        }

        doAfterMarkersCreation();

        // A true updateLoc skips the camera fit for one pass and is reset here, so the next load
        // fits again.
        if (!updateLoc) {
            try {
                // build throws IllegalStateException when no point was included, for example when
                // there are no rows and no known location. The exception is logged and the camera
                // stays where it is.
                LatLngBounds bd = bounds.build();
                if (getVisibility() != GONE) {
                    // The fit uses the container's current size with 15 pixels of padding, and is
                    // skipped while this view is GONE.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bd, mapView.getWidth(), mapView.getHeight(), 15));
                }
            } catch (IllegalStateException e) {
                Timber.d(e);
            }
        } else {
            updateLoc = false;
        }
    }

    /**
     * Empty hook that subclasses can override to run code just before the row markers are added.
     */
    protected void doBeforeMarkerCreation() {
    }

    /**
     * Copies the adapter's currently loaded items by index. A count of 0 gives an empty list.
     */
    protected List getLocations(DataSourceAdapter adapter) {
        List result = new ArrayList();
        for (int i = 0, count = adapter.getCurrentCount(); i < count; i++) {
            result.add(adapter.getItem(i));
        }
        return result;
    }

    /**
     * The title is not used; the result is always 39dp converted to pixels.
     */
    public int getMarkerHeightWithoutGap(String title) {
        return Utils.getPixelsFromDp(getContext(), 39);
    }

    public DataSourceAdapter getDataSourceAdapter() {
        return this.dataSourceAdapter;
    }

    public void setDataSourceAdapter(DataSourceAdapter dataSourceAdapter) {
        this.dataSourceAdapter = dataSourceAdapter;
    }

    // SView implementation

    public boolean isUserHasUpdatePermission() {
        // A control without an update permission list denies everyone. Otherwise the user's type
        // must be in the list; for example, the list ["admin"] with user type "admin" returns
        // true.
        if (advancedMapControl.getUpdatePermissions() == null) {
            return false;
        }
        UserLoginInfo userInfo = GlobalApplication.getInstance().getUserInfo();
        // A missing user info object is checked as the type "anonymous".
        String userType = userInfo != null ? userInfo.getUserType() : "anonymous";
        return advancedMapControl.getUpdatePermissions().contains(userType);
    }

    public boolean isUserHasAddPermission() {
        // Same rule as the update check, but it uses the add permission list.
        if (advancedMapControl.getAddPermissions() == null) {
            return false;
        }
        UserLoginInfo userInfo = GlobalApplication.getInstance().getUserInfo();
        String userType = userInfo != null ? userInfo.getUserType() : "anonymous";
        return advancedMapControl.getAddPermissions().contains(userType);
    }

    public boolean isUserHasDeletePermission() {
        // Same rule as the update check, but it uses the delete permission list.
        if (advancedMapControl.getDeletePermissions() == null) {
            return false;
        }

        UserLoginInfo userInfo = GlobalApplication.getInstance().getUserInfo();
        String userType = userInfo != null ? userInfo.getUserType() : "anonymous";
        return advancedMapControl.getDeletePermissions().contains(userType);
    }

    /**
     * Ignored, because getControlId always reads the id from advancedMapControl.
     */
    @Override
    public void setControlId(String controlId) {

    }

    /**
     * Ignored; the listener is not stored.
     */
    @Override
    public void setSViewListener(SViewListener listener) {
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setViewEnabled(boolean viewEnabled) {
        setEnabled(viewEnabled);
    }

    @Override
    public String getControlId() {
        return advancedMapControl.getControlId();
    }

    public DatasourceItem getParentDatasourceItem() {
        return this.parentDatasourceItem;
    }

    public void setParentDatasourceItem(DatasourceItem parentDatasourceItem) {
        this.parentDatasourceItem = parentDatasourceItem;
    }

    /**
     * Opens the configured update form in MODE_EDIT for the given row, with this control's id
     * passed as parentControlId. It is protected so subclasses can replace how editing starts.
     */
    protected void onItemEdit(DatasourceItem item) {
        String formControlId = advancedMapControl.getUpdateFormControlId();
        SFormValue formValue = new SFormValue(formControlId);
        formValue.setMode(SFormValue.MODE_EDIT);
        formValue.setDatasourceItem(item);
        Bundle bundle = new Bundle();
        bundle.putString("parentControlId", advancedMapControl.getControlId());
        GlobalApplication.getInstance().getAppFormManager().pushForm(advancedMapControl.getUpdateFormControlId(),
                formValue, NavigationAction.ADVANCED_CONTROL_ADD_OR_EDIT,
                bundle
        );
    }

    /**
     * Clears the selection first so the edit and delete buttons turn disabled. The row is deleted
     * through DataSourceManager by data-source id and primary key, and the result or the exception
     * is logged. The entry in data and the marker are removed even when the delete throws.
     */
    protected void removeMarker(Marker marker) {
        mapView.hideAnnotationView();
        setCurrentMarker(null);
        String key = marker.getId();
        DatasourceItem item = (DatasourceItem) data.get(key);
        try {
            String s = DataSourceManager.getInstance().remove(item.getDataSourceId().intValue(), item.getPrimaryKey()).toString();
            Timber.d(s);
        } catch (Exception e) {
            Timber.e(e);
        }
        data.remove(key);
        marker.remove();
    }

    /**
     * Sets the visibility of every toolbar part from the configuration and the user's permissions.
     * The add, edit, delete and share buttons are only ever made visible here; only the refresh
     * button is also hidden when disabled. Edit and delete appear disabled until setCurrentMarker
     * enables them for a selected row.
     */
    protected void renderView() {
        boolean isSearchable = AdvancedControlHelper.isSearchable(advancedMapControl);
        advanceSearchButton.setVisibility(isSearchable && advancedMapControl.isShowAdvancedSearchButton() ? VISIBLE : GONE);
        simpleSearchToolbar.setVisibility(advancedMapControl.isShowSimpleSearch() ? VISIBLE : GONE);

        AppThemeLite appTheme = NorranexApplication.getAppTheme();
        View bar = findViewById(R.id.search_send_bar);
        bar.setBackgroundColor(appTheme.getBackgroundColor());
        bar.setVisibility(VISIBLE);

        View advancedSearch = findViewById(R.id.advanc_search_and_edit);
        advancedSearch.setBackgroundColor(appTheme.getBackgroundColor());

        if (isUserHasAddPermission()) {
            advancedSearch.setVisibility(VISIBLE);
            addButton.setVisibility(VISIBLE);

        }

        if (isUserHasUpdatePermission() || advancedMapControl.isAllowChangeToOwner()) {
            advancedSearch.setVisibility(VISIBLE);
            editButton.setVisibility(VISIBLE);
            editButton.setEnabled(false);
        }

        if (isUserHasDeletePermission() || advancedMapControl.isAllowChangeToOwner()) {
            advancedSearch.setVisibility(VISIBLE);
            deleteButton.setVisibility(VISIBLE);
            deleteButton.setEnabled(false);
        }

        if (advancedMapControl.isShowRefreshButton()) {
            refreshButton.setVisibility(VISIBLE);
            advancedSearch.setVisibility(VISIBLE);
        } else {
            refreshButton.setVisibility(GONE);
        }

        if (advancedMapControl.isShowShareButton()) {
            shareButton.setVisibility(VISIBLE);
        }

        bottomMenu.setBackgroundColor(appTheme.getBackgroundColor());
        bottomMenuButton.setVisibility(VISIBLE);

        addButton.setText(Utils.getLocalString("addButton", "Add"));
        editButton.setText(Utils.getLocalString("editButton"));
        deleteButton.setText(Utils.getLocalString("deleteButton"));
        advanceSearchButton.setText(Utils.getLocalString("advSearchButton", "Advanced Search"));
        viewButton.setText(Utils.getLocalString("mapButton", "Map view"));
        listButton.setText(Utils.getLocalString("List", "List"));
        shareButton.setText(Utils.getLocalString("shareButton", "Share"));

        // Example: for a control that is not FRAME, bottomButtons is still the fullscreen button,
        // so the last line hides that button. For a FRAME control outside fullscreen, the bottom
        // buttons wrapper is hidden instead and the toolbar wrapper is hidden too.
        View bottomButtons = fullscreenButton;
        if (ControlType.FRAME.equals(advancedMapControl.getControlType())) {
            fullscreenButton.setVisibility(VISIBLE);
            fullscreenButton.setOnClickListener(this);
            if (isInFullScreen) {
                findViewById(R.id.toolbar_wrapper).setVisibility(VISIBLE);
                findViewById(R.id.bottom_buttons_wrapper).setVisibility(VISIBLE);
                // The early return in fullscreen skips the final GONE, so both wrappers stay
                // visible.
                return;
            } else {
                findViewById(R.id.toolbar_wrapper).setVisibility(GONE);
                bottomButtons = findViewById(R.id.bottom_buttons_wrapper);
            }
        }
        bottomButtons.setVisibility(GONE);
    }

    /**
     * Read and reset by createMarker; while it is true, the next marker pass leaves the camera
     * where it is.
     */
    protected boolean updateLoc = false;

    private SystemButton editButton;
    private SystemButton addButton;
    private SystemButton deleteButton;
    private SystemButton advanceSearchButton;
    private SystemButton viewButton;
    private SystemButton listButton;
    private SystemButton shareButton;

    private SystemButton refreshButton;

    /**
     * Only moves or hides the dot and circle that already exist. If no dot has been drawn yet, a
     * new location is just stored until the next createMarker draws it. A null location hides
     * both.
     */
    public void setCurrentLoc(Location currentLoc) {
        this.currentLoc = currentLoc;
        if (currentLoc != null) {

            LatLng latLng = new LatLng(
                    currentLoc.getLatitude(), currentLoc.getLongitude());

            if (currentPositionMarker != null) {
                currentPositionMarker.setPosition(latLng);
                currentPositionMarker.setVisible(true);
            }

            if (drawCurrentAccuracyCircle && currentAccuracyCircle != null) {
                currentAccuracyCircle.setCenter(latLng);
                currentAccuracyCircle.setRadius(currentLoc.getAccuracy());
                currentAccuracyCircle.setVisible(true);
            }
        } else {
            if (currentPositionMarker != null) {
                currentPositionMarker.setVisible(false);
            }
            if (currentAccuracyCircle != null) {
                currentAccuracyCircle.setVisible(false);
            }
        }

    }

    protected void setDrawCurrentAccuracyCircle(boolean drawCurrentAccuracyCircle) {
        this.drawCurrentAccuracyCircle = drawCurrentAccuracyCircle;
    }

    private ImageButton bottomMenuButton;

    private ImageButton fullscreenButton;

    private View overlay;
    private View bottomMenu;

    private Location currentLoc;
    private SMapViewContainer mapView;

    protected void setVisibilityOverlay(int visibility) {
        this.overlay.setVisibility(visibility);
    }

    // DataSourceAdapter.Listener implementation
    @Override
    public void onDataLoadingStarted(DataSourceAdapter adapter) {
        // The overlay covers the map while a query runs. onDataLoaded and onDataLoadingError hide
        // it again.
        this.setVisibilityOverlay(View.VISIBLE);
    }

    /**
     * The data argument is not used; the rows are read again from the adapter. The empty-data
     * message is shown only while this view is not GONE, and createMarker still runs so the device
     * position and search areas are drawn.
     */
    @Override
    public void onDataLoaded(DataSourceAdapter adapter, List data) {
        this.setVisibilityOverlay(View.GONE);
        int count = adapter.getCurrentCount();
        List list = getLocations(adapter);

        if (count == 0 && getVisibility() != GONE) {
            Toast toast = Toast.makeText(NorranexApplication.getContext(), advancedMapControl.getEmptyDataMessage(), Toast.LENGTH_LONG);
            toast.show();
        }
        createMarker(list);
    }

    @Override
    public void onDataLoadingError(Exception exception) {
        // A null or empty exception message is replaced by the localized "error" text.
        String errorMessage = exception.getMessage();
        if (StringUtils.isEmpty(errorMessage)) {
            errorMessage = Utils.getLocalString("error");
        }
        this.setVisibilityOverlay(View.GONE);
        Toast toast = Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG);
        toast.show();
    }

    // End DataSourceAdapter.Listener implementation

    private boolean refreshAfterCreated = false;

    private LinearLayout simpleSearchToolbar;
    private SEditTextView toolbarSearchField;
    private SystemButton toolbarSimpleSearchButton;

    private NewNorranexRequestor requestor;
    private Disposable disposable;
    private int mapType;

    /**
     * Applies the stored map type. The camera is centred on the device while keeping the current
     * zoom, or, with no location, on a fixed default centre at zoom 5.5. A fresh adapter is then
     * built for this control's data source and parent. If refresh was called before the map
     * existed, it runs now.
     */
    @Override
    public void mapCreated(GoogleMap googleMap) {
        googleMap.setMapType(mapType);

        LatLng mapCenterCoords = new LatLng(48.35, 31.16);

        if (currentLoc != null) {
            mapCenterCoords = new LatLng(
                    currentLoc.getLatitude(),
                    currentLoc.getLongitude()
            );
        }

        googleMap.moveCamera(currentLoc != null ?
                CameraUpdateFactory.newLatLng(mapCenterCoords) :
                CameraUpdateFactory.newLatLngZoom(mapCenterCoords, 5.5f));

        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(advancedMapControl.getDataSourceId());
        query.setParentDataSourceItem(parentDatasourceItem);

        assignSearchFilter(advancedMapControl, query, value);
        // Integer.MAX_VALUE as the page size asks for every matching row in one page, because
        // markers are drawn only from the rows already loaded.
        query.setPageSize(Integer.MAX_VALUE);
        DataSourceAdapter adapter = new DataSourceAdapter(query);
        adapter.setListener(AdvancedMapView.this);
        setDataSourceAdapter(adapter);

        if (refreshAfterCreated) {
            refresh();
        }
    }

    @Override
    public GoogleMap getGoogleMap() {
        return mapView.getGoogleMap();
    }

    /**
     * Only stores the type. It reaches the map when mapCreated runs, and saveScreenState records
     * it.
     */
    @Override
    public void setGoogleMapType(int mapType) {
        this.mapType = mapType;
    }

    /**
     * A tapped marker becomes the selection and decides whether the edit and delete buttons are
     * enabled.
     */
    @Override
    public void onMarkerClick(Marker marker) {
        setCurrentMarker(marker);
    }

    /**
     * Wraps the row for a marker in a form value with a new guid as its id. Returns null for
     * markers without a row, such as the device dot or the search-area stars.
     */
    public SFormValue getAnnotationFormValue(String key) {
        DatasourceItem item = (DatasourceItem) data.get(key);
        if (item == null) {
            return null;
        }
        SFormValue formValue = new SFormValue(Utils.guid());
        formValue.setDatasourceItem(item);
        return formValue;
    }

    /**
     * Only the default view state is saved here; camera and layout state go through getState
     * instead.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    /**
     * Registers with EventBus for UpdateLocation events and starts a location check. The cast
     * requires the context to be an RxPermissionDispatcherActivity.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        disposable = NorranexApplication.getInstance().getAppModule().getLocationProvider().getStrategy().checkLocation((RxPermissionDispatcherActivity) getContext()).subscribe();
    }

    /**
     * Stops the location subscription and clears and drops the adapter, so a later refresh skips
     * querying until mapCreated builds a new adapter. The EventBus registration is removed to
     * match onAttachedToWindow.
     */
    @Override
    protected void onDetachedFromWindow() {
        disposable.dispose();
        DataSourceAdapter dataSourceAdapter = this.dataSourceAdapter;
        if (dataSourceAdapter != null) {
            dataSourceAdapter.clear();
            this.dataSourceAdapter = null;
        }
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stores the marker on the edit and delete buttons as their tags, so onClick can pass it to
     * editPin and deletePin. A null marker, or one without a row, disables both buttons.
     */
    protected void setCurrentMarker(Marker marker) {
        currentOpenedMarkerHash = marker != null ? marker.getId() : null;

        DatasourceItem locationItem = null;
        if (marker != null) {
            locationItem = (DatasourceItem) data.get(marker.getId());
        }
        editButton.setEnabled(isAllowItemEdit(locationItem));
        deleteButton.setEnabled(isAllowItemDelete(locationItem));
        editButton.setTag(marker);
        deleteButton.setTag(marker);
    }

    /**
     * Casts to SSearchableValue, so any other SValue type throws ClassCastException.
     */
    @Override
    public void setValue(SValue value) {
        setValue((SSearchableValue) value);
    }

    /**
     * Moves the camera to the saved position at once if the map exists. Otherwise the move is
     * queued until the next marker pass, where it runs after the bounds fit has started and
     * overrides it. The saved screen layout is then restored as well.
     */
    @Override
    public void loadState(Serializable state) {
        State savedState = (State) state;
        if (savedState != null) {
            // CameraPosition takes its arguments as target, zoom, tilt, bearing, which is not the
            // order of the fields in State.
            CameraPosition pos = new CameraPosition(new LatLng(savedState.lat, savedState.lon), savedState.zoom, savedState.tilt, savedState.bearing);
            currentOpenedMarkerHash = savedState.openedMarker;
            if (getGoogleMap() != null) {
                moveCameraToPosition(pos);
            } else {
                afterMarkersCreation.add(new Runnable() {
                    @Override public void run() {
                        moveCameraToPosition(pos);
                    }
                });
            }

            if (savedState.screenState != null) {
                restoreScreenState(savedState.screenState);
            }
        }
    }

    /**
     * Without a map, lat, lon, bearing, tilt and zoom keep their default 0 values, while the
     * selection and screen layout are still saved.
     */
    @Override
    public Serializable getState() {
        State state = new State();
        GoogleMap googleMap = getGoogleMap();
        if (googleMap != null) {
            CameraPosition cameraPosition = googleMap.getCameraPosition();
            state.lat = cameraPosition.target.latitude;
            state.lon = cameraPosition.target.longitude;
            state.bearing = cameraPosition.bearing;
            state.tilt = cameraPosition.tilt;
            state.zoom = cameraPosition.zoom;
        }
        state.openedMarker = currentOpenedMarkerHash;
        state.screenState = saveScreenState();
        return state;
    }

    /**
     * Clears the map first, so old results disappear even when the search filter is not ready and
     * nothing is loaded. Without a map, refresh is deferred to mapCreated through
     * refreshAfterCreated. Otherwise the filter is applied again and the adapter queries once with
     * the cache disabled.
     */
    @Override
    public void refresh() {
        GoogleMap googleMap = getGoogleMap();
        clearMap(googleMap);
        if (!ServerSearchConditionsHelper.isFilterReady(value.getDsSearchFilters())) {
            Timber.d("search filter is not ready");
            return;
        }
        if (googleMap == null) {
            setVisibilityOverlay(View.GONE);
            refreshAfterCreated = true;
        } else {
            setCurrentMarker(null);
            DataSourceAdapter dataSourceAdapter = getDataSourceAdapter();
            if (dataSourceAdapter != null) {
                AdvancedMapView.assignSearchFilter(advancedMapControl, dataSourceAdapter.getQuery(), value);
                // The cache is disabled only for this one doQuery call and enabled again at once,
                // so later queries may use the cache again.
                dataSourceAdapter.getQuery().setAllowSelectFromCache(false);
                dataSourceAdapter.doQuery();
                dataSourceAdapter.getQuery().setAllowSelectFromCache(true);
            }
        }
    }

    /**
     * Finds the row for the marker and the detail form by the configured control id. If that id
     * matches no control, the form is null and showDetails does nothing.
     */
    @Override
    public void onClickAnnotationView(Marker marker) {
        if (marker == null) {
            return;
        }

        String key = marker.getId();
        DatasourceItem item = (DatasourceItem) data.get(key);

        UniversalForm form = (UniversalForm) config.getControlById(advancedMapControl.getDetailViewControlId());

        showDetails(form, item);
    }

    /**
     * Counts a detail view toward the interstitial ad counter only when ads on detail views are
     * enabled. It then opens the detail form for the row with this control's id as
     * parentControlId.
     */
    protected void showDetails(UniversalForm form, DatasourceItem item) {
        if (form != null) {
            NorranexApplication norranexApp = NorranexApplication.getInstance();
            InterstitialAdSettings interstitialAdSettings = GlobalApplication.getInstance().getAppConfig().getInterstitialAdSettings();
            if (interstitialAdSettings != null && interstitialAdSettings.isShowAdsOnDetailViews()) {
                norranexApp.setAdBoundsCount(norranexApp.getAdBoundsCount() + 1);
            }
            SFormValue formValue = new SFormValue(form.getControlId());
            formValue.setDatasourceItem(item);
            Bundle bundle = new Bundle();
            bundle.putString("parentControlId", getControlId());
            GlobalApplication.getInstance().getAppFormManager().pushForm(form.getControlId(), formValue, NavigationAction.ADVANCED_CONTROL_ENTER_DETAIL_VIEW,
                    bundle);
        }
    }

    @Override
    public SSearchableValue getValue() {
        return this.value;
    }

    public void setValue(SSearchableValue value) {
        this.value = value;
    }

    /**
     * Dispatches on the view id. The fullscreen button reaches this method only for FRAME
     * controls, because only then does renderView install this listener; the advanced-search and
     * view buttons have their own listeners.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.refresh:
                refresh();
                break;
            case R.id.expand_to_full_screen_button:
                openFullscreen(view);
                break;
            case R.id.btn_edit:
                editPin((Marker) view.getTag());
                break;
            case R.id.delete:
                deletePin((Marker) view.getTag());
                break;
            case R.id.btn_add:
                addPin();
                break;
            case R.id.share_button:
                shareMap();
                break;
            case R.id.bottom_menu_button:
                clickBottomMenu();
                break;
            case R.id.list_button:
                openListView();
                break;
        }
    }

    /**
     * Handles clicks on annotation view control buttons.
     */
    @Override
    public void onViewClick(SView view, SFormValue formValue) {
        // A new factory is set up with this view, the annotation controls and the clicked row's
        // form value. It picks the executor that matches the tapped control; with no match,
        // nothing runs.
        SButtonActionFactory factory = new SButtonActionFactory();
        factory.setRequestor(requestor).setParentView(this).setParentController(this);
        factory.setButtons(advancedMapControl.getAnnotationControls()).setFormValue(formValue);

        Executor listener = factory.getListener(view);
        if (listener != null) {
            listener.execute();
        }
    }

    /**
     * Runs on the main thread, because setCurrentLoc changes map objects.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final BusMessages.UpdateLocation event) {
        setCurrentLoc(event.location);
    }

    /**
     * Glide target sized size by size pixels that replaces a marker's icon with the loaded bitmap.
     * If the marker is null or hidden when the bitmap arrives, the default icon is kept. An
     * IllegalArgumentException from setIcon is caught and ignored.
     */
    private static class PinTarget extends CustomTarget {
        private Marker marker;

        PinTarget(int size, Marker addedMarker) {
            super(size, size);
            this.marker = addedMarker;
        }

        /**
         * Nothing to release here; the marker keeps whatever icon it has.
         */
        @Override public void onLoadCleared(Drawable placeholder) {

        }

        public void onResourceReady(Bitmap bitmap, Transition transition) {
            if (marker == null || !marker.isVisible()) return;
            try {
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
            } catch (IllegalArgumentException e) {
            }
        }

        /**
         * This raw-typed override is the one Glide calls. It casts to Bitmap, which holds because
         * createMarker loads with asBitmap, and forwards to the typed overload.
         */
        @Override public void onResourceReady(Object resource, Transition transition) {
            onResourceReady((Bitmap) resource, transition);
        }
    }

}
