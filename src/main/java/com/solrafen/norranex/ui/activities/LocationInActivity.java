/*
 * Lets the user pick a point on a Google map and returns it, with a JPEG snapshot of the map and a
 * resolved address, as the activity result. handleCreate picks the start position from saved
 * state, intent extras or the app's last known location, then requests the map asynchronously.
 * onMapReady builds the map-type spinner, places the marker and wires taps, while the done item
 * stays disabled until the map has loaded. The position can change through map taps, the address
 * dialog, location events or another activity's result, all of which feed currentPosition.
 */
package com.solrafen.norranex.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.application.BusMessages;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.interfaces.GoogleMapListener;
import com.solrafen.norranex.storage.InternalStorageProvider;
import com.solrafen.norranex.ui.activities.settings.CustomLocationDialog;
import com.solrafen.norranex.utils.LocationUtils;
import com.solrafen.norranex.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class LocationInActivity extends BaseActivity implements GoogleMapListener, OnMapReadyCallback {
	/**
	 * Star marker for the chosen point; stays null until a map exists, then is created by
	 * onMapReady or lazily by setCurrentPosition.
	 */
	private Marker marker;
	/**
	 * Set in onMapReady and cleared in onDestroy, so null means there is no usable map and callers
	 * skip map work.
	 */
	private GoogleMap googleMap = null;
	private LatLng currentPosition = null;
	/**
	 * -1 means no type chosen yet; handleCreate replaces it with MAP_TYPE_NORMAL when the intent
	 * gives no type.
	 */
	private int mapType = -1;
	/**
	 * Lets onResume skip the first resume, when onMapReady handles the initial camera placement.
	 */
	private boolean firstRun = true;
	/**
	 * Becomes true only when the map finishes loading; onCreateOptionsMenu reads it to enable the
	 * done item.
	 */
	private boolean isMapReady = false;

    @Override
    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    /**
     * Packs the result under the same latitude, longitude and mapType keys that handleCreate
     * reads, plus the snapshot URI as a string and the address LocationUtils finds for the point;
     * file must be non-null because toString is called on it.
     */
    public static Intent buildIntentResult(LatLng gTargetLocation, int mapType, Uri file) {
		Intent intent = new Intent();
		intent.putExtra("longitude", gTargetLocation.longitude);
		intent.putExtra("latitude", gTargetLocation.latitude);
		intent.putExtra("mapType", mapType);
		intent.putExtra("file", file.toString());
		intent.putExtra("address", LocationUtils.getAddressStringByLocation(gTargetLocation.latitude, gTargetLocation.longitude));
		return intent;
	}
	
	@Override
	public void setGoogleMapType(int mapType) {
		// Only records the type, which onSaveInstanceState persists; the spinner listener applies
		// it to the map afterwards.
		this.mapType = mapType;
	}

	private void initMapTypeSpinner(Spinner spinner) {
		String standard = Utils.getLocalString("standardType", "Standard");
		String satellite = Utils.getLocalString("satelliteType", "Satellite");
		String hybrid = Utils.getLocalString("hybridType", "Hybrid");
		final List<String> list = new ArrayList<>();
		list.add(standard);
		list.add(satellite);
		list.add(hybrid);
		
		// Rows are ordered standard, satellite, hybrid, which the selectedItem indices below rely
		// on.
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getSupportActionBar().getThemedContext(), R.layout.support_simple_spinner_dropdown_item, list);
		spinner.setAdapter(adapter);
		int selectedItem;
		switch (mapType) {
			case GoogleMap.MAP_TYPE_NORMAL:
				selectedItem = 0;
				break;
			case GoogleMap.MAP_TYPE_SATELLITE:
				selectedItem = 1;
				break;
			case GoogleMap.MAP_TYPE_HYBRID:
				selectedItem = 2;
				break;
			// Any other type value falls back to showing the standard row.
			default:
				selectedItem = 0;
		}
		spinner.setSelection(selectedItem);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (googleMap == null) {
					Toast.makeText(view.getContext(), "map is unavailable", Toast.LENGTH_LONG).show();
					return;
				}
				// Matches the chosen label against the three localized strings; if two labels were
				// equal, the later check wins.
				String selectedMapType = list.get(position);
				if (standard.equals(selectedMapType)) {
					setGoogleMapType(GoogleMap.MAP_TYPE_NORMAL);
				}
				if (satellite.equals(selectedMapType)) {
					setGoogleMapType(GoogleMap.MAP_TYPE_SATELLITE);
				}
				if (hybrid.equals(selectedMapType)) {
					setGoogleMapType(GoogleMap.MAP_TYPE_HYBRID);
				}
				googleMap.setMapType(mapType);
			}
			
			@Override public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
	
	@Override
	public void handleCreate(Intent intent, Bundle savedInstanceState) {
		inflateContent(R.layout.location_input);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// Reset so the done item starts disabled until the new map instance loads.
		isMapReady = false;
		
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				double longitude = extras.getDouble("longitude", 0d);
				double latitude = extras.getDouble("latitude", 0d);
				// Both coordinates must be non-zero; e.g. latitude 0 with longitude 30 is
				// discarded and the start point comes from the last known location instead.
				if (longitude != 0 && latitude != 0) {
					currentPosition = new LatLng(latitude, longitude);
				}
				mapType = extras.getInt("mapType", -1);
			}

			if (currentPosition == null) {
				Location myLocation = GlobalApplication.getInstance().getLocation();
				if (myLocation != null) {
					currentPosition = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
				} else {
					// With no known location the map starts at 0,0, which onEvent treats as unset
					// and replaces with the first location update.
					currentPosition = new LatLng(0, 0);
				}
			}
			if (-1 == mapType) {
				mapType = GoogleMap.MAP_TYPE_NORMAL;
			}
		} else {
			currentPosition = savedInstanceState.getParcelable("key_location");
			mapType = savedInstanceState.getInt("key_map_type", GoogleMap.MAP_TYPE_NORMAL);
		}

		final MapFragment mapFragment = getMapFragment();

		// onMapReady runs later on the main thread; until then googleMap stays null.
		mapFragment.getMapAsync(this);
	}

	private MapFragment getMapFragment() {
		return (MapFragment) getFragmentManager().findFragmentById(R.id.map_fragment);
	}

	/**
	 * Used for map taps and dialog picks; creates the marker on first use, and if the map is not
	 * ready addMarker returns null, so a later call tries again.
	 */
	private void setCurrentPosition(LatLng foreignPosition) {
        this.currentPosition = foreignPosition;
        if (marker != null) {
            marker.setPosition(currentPosition);
        } else {
            marker = addMarker(currentPosition);
        }
    }

	public Marker addMarker(LatLng position) {
		if (googleMap != null) {
			// A centered anchor puts the middle of the star icon on the point rather than its
			// bottom edge.
			return googleMap.addMarker(new MarkerOptions()
					.position(position)
					.anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(android.R.drawable.star_big_on)));
		}
        return null;
	}
	
	@Override protected void onBack() {
		// The result is set before the base handling so the caller sees a cancel.
		setResult(RESULT_CANCELED);
		super.onBack();
	}

	private void done() {
		if (googleMap != null) {
			// The snapshot arrives asynchronously; nothing happens when the map is gone.
			googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                @Override
                public void onSnapshotReady(Bitmap bitmap) {
                    final Activity activity = LocationInActivity.this;
                    try {
						// Millisecond timestamp names give each snapshot its own file unless two
						// are taken in the same millisecond.
						File file = InternalStorageProvider.getInstance().getAppStorage().thumbnails().newFile(System.currentTimeMillis() + ".jpg");

                        // try-with-resources closes the stream before the URI is handed out.
                        try (FileOutputStream stream = new FileOutputStream(file)) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        }
                        Uri uri = Uri.fromFile(file);
                        activity.setResult(RESULT_OK, buildIntentResult(currentPosition, mapType, uri));
                    } catch (IOException e) {
                        Timber.e(e);
                        activity.setResult(RESULT_CANCELED);
                    }
                    // Finishes on both paths, so the caller gets either RESULT_OK with the point
                    // or RESULT_CANCELED.
                    activity.finish();
                }
            });
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 248:
				if (resultCode == Activity.RESULT_OK) {
					double latitude = data.getDoubleExtra("latitude", 0);
					double longitude = data.getDoubleExtra("longitude", 0);
					// Only the field changes here; the marker and camera follow in onResume, which
					// runs after this result when the activity returns to the foreground.
					currentPosition = new LatLng(latitude, longitude);
				}
				break;
		}
	}

	private void chooseLocation() {
		final CustomLocationDialog dialog = new CustomLocationDialog(this);
		dialog.setListener(new CustomLocationDialog.CustomLocationDialogListener() {
			@Override
			public void onCustomLocationDialogAddressSelected(Address address) {
				setCurrentPosition(new LatLng(address.getLatitude(), address.getLongitude()));
                GoogleMap m = getGoogleMap();
				if (null != m) {
					m.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 13.0f));
				}
			}
		});
		dialog.show();
		
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Location updates are requested and the activity joins the EventBus, where onEvent
		// receives UpdateLocation messages; onDestroy undoes the registration.
		NorranexApplication.getInstance().getLocationStrategy().subscribeToUpdates();
		EventBus.getDefault().register(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.location_input_activity_menu, menu);
		MenuItem doneItem = menu.findItem(R.id.menu_done);
		// Rebuilt by invalidateOptionsMenu once the map loads; until then the done item is
		// disabled and its icon drawn at about half opacity (130 of 255).
		doneItem.setEnabled(isMapReady);
		doneItem.getIcon().setAlpha(isMapReady? 255 : 130);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the field makes code that checks googleMap treat the map as gone.
		googleMap = null;
		EventBus.getDefault().unregister(this);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(BusMessages.UpdateLocation message) {
		LatLng newLatLng;
		Location location = message.location;
		if (location != null) {
			newLatLng = new LatLng(location.getLatitude(), location.getLongitude());
		} else {
			newLatLng = null;
		}
		// Only fills in a missing or 0,0 position, so a point the user chose elsewhere is kept.
		if ((currentPosition == null || (currentPosition.latitude == 0 && currentPosition.longitude == 0)) && newLatLng != null) {
			currentPosition = newLatLng;
			// Without a marker the map is not ready yet, and onMapReady places the marker at the
			// updated position.
			if (marker != null) {
				marker.setPosition(newLatLng);
				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 13.0f));
			}
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Stored first because addMarker and the spinner listener check this field.
		this.googleMap = googleMap;
		googleMap.setMyLocationEnabled(true);
		LayoutInflater inflater = LayoutInflater.from(getSupportActionBar().getThemedContext());
		final Spinner spinner = (Spinner) inflater.inflate(R.layout.toolbar_spinner, getToolbar(), /* attachToRoot = */ false);
		initMapTypeSpinner(spinner);
		// Index 0 places the spinner before the toolbar's other children.
		getToolbar().addView(spinner, 0);

		googleMap.setMapType(mapType);

		// A tap moves the marker to the tapped point, or creates it.
		googleMap.setOnMapClickListener(this::setCurrentPosition);

		if (currentPosition != null){
			marker = addMarker(currentPosition);
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 13.0f));
		}

		// isMapReady turns true only after the map has rendered, and rebuilding the menu then
		// enables the done item.
		googleMap.setOnMapLoadedCallback(() -> {
			isMapReady = true;
			invalidateOptionsMenu();
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isSuper = false;
		switch (item.getItemId()) {
			case R.id.menu_choose_location:
				chooseLocation();
				break;
			case R.id.menu_done:
				done();
				break;
			default:
				isSuper = true;
				break;
		}
		// Handled items return true; other items return whatever the base class returns.
		if (isSuper && !super.onOptionsItemSelected(item)) return false;
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (firstRun) {
			firstRun = false;
		}else{
			Location currentLocation = GlobalApplication.getInstance().getLocation();
			if (googleMap != null) {
				if (currentPosition == null) {
					// The app-wide location is used only when no position is held.
					currentPosition = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
				}
				if (marker != null) {
					marker.setPosition(currentPosition);
				}
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 13.0f));
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("key_location", currentPosition);
		outState.putInt("key_map_type", mapType);
	}
}
