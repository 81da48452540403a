/*
 * Shows a single-choice dialog of the four map types under localized names, with the type
 * currently held checked, and on a pick stores that type and hands it to the GoogleMapListener
 * before closing. The stored type carries over between clicks, so each new dialog checks the last
 * pick.
 */
package com.solrafen.norranex.ui.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.solrafen.norranex.interfaces.GoogleMapListener;
import com.solrafen.norranex.utils.Utils;

/**
 * Lets the user pick how a map is drawn (normal, satellite, hybrid, terrain) in a single-choice
 * dialog, and sets the choice on the map. It keeps the type it last set, starting from the one it
 * was given.
 */
public class MapViewChangeListener implements View.OnClickListener {

    /**
     * Order matches the names array built in onClick, so one dialog position indexes both.
     */
    private static final int[] MAP_TYPES = {
            GoogleMap.MAP_TYPE_NORMAL,
            GoogleMap.MAP_TYPE_SATELLITE,
            GoogleMap.MAP_TYPE_HYBRID,
            GoogleMap.MAP_TYPE_TERRAIN
    };

    private final GoogleMapListener mapListener;
    private int mapType;

    public MapViewChangeListener(int mapType, GoogleMapListener mapListener) {
        this.mapType = mapType;
        this.mapListener = mapListener;
    }

    @Override
    public void onClick(View view) {
        String[] names = {
                Utils.getLocalString("mapTypeNormal", "Normal"),
                Utils.getLocalString("mapTypeSatellite", "Satellite"),
                Utils.getLocalString("mapTypeHybrid", "Hybrid"),
                Utils.getLocalString("mapTypeTerrain", "Terrain")
        };
        // Stays -1 when the held type is none of the four, and then the dialog opens with nothing
        // checked.
        int checked = -1;
        for (int i = 0; i < MAP_TYPES.length; i++) {
            if (MAP_TYPES[i] == mapType) {
                checked = i;
            }
        }
        new AlertDialog.Builder(view.getContext())
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row tapped, 0 to 3; row 1, for example, gives
                        // MAP_TYPE_SATELLITE.
                        mapType = MAP_TYPES[which];
                        mapListener.setGoogleMapType(mapType);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), null)
                .show();
    }
}
