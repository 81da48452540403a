package com.solrafen.norranex.ui.activities.settings;

import android.location.Address;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.preferences.AppPrefs;
import com.solrafen.norranex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the location the app searches around: the current location, one of the addresses chosen
 * before, or a new address found with CustomLocationDialog (which is kept for next time). A long
 * press forgets an address.
 */
public class LocationSettingsActivity extends AppCompatActivity {

    private AppPrefs prefs;
    private final List<Address> addresses = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView list;

    /**
     * The lines of an address joined by commas, else its coordinates.
     */
    static String getAddressLine(Address address) {
        if (address == null) {
            return "";
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (line.length() > 0) {
                line.append(", ");
            }
            line.append(address.getAddressLine(i));
        }
        if (line.length() == 0 && address.hasLatitude() && address.hasLongitude()) {
            line.append(address.getLatitude()).append(", ").append(address.getLongitude());
        }
        return line.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(Utils.getLocalString("locationTitle", "Location"));
        prefs = NorranexApplication.getInstance().getAppModule().getAppPrefsProvider().getAppPrefs();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button addButton = new Button(this);
        addButton.setText(Utils.getLocalString("addAddress", "Add address"));
        addButton.setOnClickListener(v -> {
            CustomLocationDialog dialog = new CustomLocationDialog(this);
            dialog.setListener(address -> {
                prefs.addAddress(address);
                choose(address);
            });
            dialog.show();
        });
        layout.addView(addButton);

        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> choose(position == 0 ? null : addresses.get(position - 1)));
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            if (position == 0) {
                return false;
            }
            Address address = addresses.get(position - 1);
            prefs.deleteAddress(address);
            if (list.getCheckedItemPosition() == position) {
                choose(null);
            } else {
                reload();
            }
            return true;
        });
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        reload();
    }

    /**
     * Null is the current location.
     */
    private void choose(Address address) {
        prefs.setUseCurrentLocation(address == null);
        if (address != null) {
            prefs.setCurrentAddress(address);
        }
        reload();
    }

    private void reload() {
        addresses.clear();
        for (Object address : prefs.getAddresses()) {
            addresses.add((Address) address);
        }
        adapter.clear();
        adapter.add(Utils.getLocalString("currentLocation", "Current location"));
        int checked = 0;
        String current = prefs.getUseCurrentLocation() ? null : getAddressLine(prefs.getCurrentAddress());
        for (int i = 0; i < addresses.size(); i++) {
            String line = getAddressLine(addresses.get(i));
            adapter.add(line);
            if (line.equals(current)) {
                checked = i + 1;
            }
        }
        list.setItemChecked(checked, true);
    }
}
