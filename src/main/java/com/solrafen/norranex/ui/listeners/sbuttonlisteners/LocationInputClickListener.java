/*
 * Handles a tap on a location input. The location provider's strategy first checks location
 * access. Then an empty input opens the map picker directly, and a filled one offers a two-item
 * menu to choose a new location or clear the current one. Choosing a location starts
 * LocationInActivity for a result, seeded with the current coordinates and map type. The request
 * code comes from the ActivityResultBus, given an SBundle that carries the control id and a
 * "chooseLocation" result type. The context must be an Activity, and for execute an
 * RxPermissionDispatcherActivity, because both casts are unchecked.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.application.activityresultbus.ActivityResultBus;
import com.solrafen.norranex.config.controls.LocationInput;
import com.solrafen.norranex.config.values.SLocationValue;
import com.solrafen.norranex.ui.activities.LocationInActivity;
import com.solrafen.norranex.ui.view.LocationInputContract;
import com.solrafen.norranex.ui.view.SBundle;
import com.solrafen.norranex.utils.Utils;

import io.reactivex.observers.DisposableSingleObserver;

import java.util.LinkedHashMap;
import java.util.Map;

import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

public class LocationInputClickListener implements Executor {

    private final Context context;
    private final LocationInput locationInput;

    /**
     * Supplies the current value, the map type and the emptiness test, and performs the clear
     * action.
     */
    private final LocationInputContract inputView;

    public LocationInputClickListener(Context context, LocationInput locationInput, LocationInputContract inputView) {
        this.context = context;
        this.locationInput = locationInput;
        this.inputView = inputView;
    }

    private void clear() {
        inputView.onClearInput();
    }

    private void editLocation() {
        // LinkedHashMap keeps insertion order, so the rows appear as choose then clear, and index
        // i in items maps back to the same action key.
        final Map<String, String> actionList = new LinkedHashMap<>();
        actionList.put(Utils.getLocalString("getLocation", "Choose location"), "chooseLocation");
        actionList.put(Utils.getLocalString("clearButton"), "clearButton");

        final String[] items = actionList.keySet().toArray(new String[actionList.size()]);

        try {
            DialogInterface.OnClickListener listener = (dialog, item) -> {
                // item is the tapped row index; for example row 1 yields the clear label, which
                // maps to "clearButton".
                String selectedAction = actionList.get(items[item]);
                onActionClick(selectedAction);
            };
            Dialog dialog = new AlertDialog.Builder(context)
                    .setItems(items, listener)
                    .setOnCancelListener(DialogInterface::cancel)
                    .create();
            // A back press does not dismiss the menu, but a touch outside it does.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private Intent getIntentChooseLocation(SBundle sBundle) {
        Intent intentResult = new Intent(context, LocationInActivity.class);
        SLocationValue sLocationValue = inputView.getValue();
        // Extras are added only when known: a null value sends no starting coordinates, and a map
        // type of -1 sends no map type.
        if (sLocationValue != null) {
            intentResult.putExtra("longitude", sLocationValue.getLongitude());
            intentResult.putExtra("latitude", sLocationValue.getLatitude());
        }
        int mapType = inputView.getMapType();
        if (mapType != -1) {
            intentResult.putExtra("mapType", mapType);
        }
        // The result type is written into the bundle before sendIntent hands that bundle to the
        // bus.
        sBundle.getBundle().putString("activityResultType", "chooseLocation");
        return intentResult;
    }

    private void onActionClick(String selectedAction) {
        switch (selectedAction) {
            case "clearButton": {
                clear();
                break;
            }
            case "chooseLocation": {
                selectLocation();
                break;
            }
            default:
                break;
        }
    }

    private void selectLocation() {
        SBundle sBundle = new SBundle(locationInput.getControlId());
        final Intent intentChooseLocation = getIntentChooseLocation(sBundle);
        sendIntent(intentChooseLocation, sBundle);
    }

    private void sendIntent(Intent intent, SBundle sBundle) {
        // The bus generates the request code from the bundle that carries the control id and
        // result type.
        int requestCode = ActivityResultBus.getInstance().generateRequestCode(sBundle);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    public void execute() {
        NorranexApplication.getInstance()
                .getAppModule()
                .getLocationProvider()
                .getStrategy()
                .checkLocation((RxPermissionDispatcherActivity) context)
                .subscribe(new DisposableSingleObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean locationGranted) {
                        // The Boolean result is not consulted. On any successful check, an empty
                        // input goes straight to the picker and a filled one gets the menu.
                        if (inputView.isEmpty()) {
                            selectLocation();
                        } else {
                            editLocation();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed check is only logged, so neither the picker nor the menu opens.
                        Timber.e(e);
                    }
                });
    }
}
