/*
 * Builds its layout in code: an address field over a list of matches. The keyboard's search action
 * starts a background Geocoder lookup, and its results come back to the UI thread through a
 * Handler.
 */
package com.solrafen.norranex.ui.activities.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrafen.norranex.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Lets the user type an address, looks it up with the platform Geocoder and lists the matches;
 * picking one reports it to the listener and closes the dialog.
 */
public class CustomLocationDialog extends AlertDialog {

    /**
     * Upper bound on the matches the Geocoder returns for one lookup.
     */
    private static final int MAX_RESULTS = 10;

    public interface CustomLocationDialogListener {
        void onCustomLocationDialogAddressSelected(Address address);
    }

    private CustomLocationDialogListener listener;
    /**
     * Kept index for index with the adapter's strings, since showResults fills both together. A
     * tapped list position therefore picks the matching Address.
     */
    private final List<Address> addresses = new ArrayList<>();
    /**
     * Bound to the main looper, so results posted from the worker thread update the views on the
     * UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ArrayAdapter<String> adapter;
    private EditText input;

    public CustomLocationDialog(Context context) {
        super(context);
    }

    public void setListener(CustomLocationDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);

        input = new EditText(context);
        input.setSingleLine(true);
        input.setHint(Utils.getLocalString("enterAddress", "Enter address"));
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Any editor action runs the lookup, not only search. Returning true marks the action as
        // handled.
        input.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            search(v.getText().toString());
            return true;
        });
        layout.addView(input);

        ListView list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onCustomLocationDialogAddressSelected(addresses.get(position));
            }
            // The dialog closes after a pick even without a listener.
            dismiss();
        });
        layout.addView(list);

        setTitle(Utils.getLocalString("chooseLocation", "Choose location"));
        setView(layout);
        setButton(BUTTON_NEGATIVE, Utils.getLocalString("cancelButton", "Cancel"), (dialog, which) -> dismiss());
        // AlertDialog builds its content from the title, view and button in super.onCreate, so
        // they are set before it.
        super.onCreate(savedInstanceState);
    }

    /**
     * The lookup runs off the main thread; its matches replace the list.
     */
    private void search(final String query) {
        // Blank text, or a device without a geocoding backend, does nothing, and the old matches
        // stay listed.
        if (query.trim().isEmpty() || !Geocoder.isPresent()) {
            return;
        }
        final Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
        new Thread(() -> {
            List<Address> found;
            try {
                // This call can block on network I/O, hence the worker thread.
                found = geocoder.getFromLocationName(query.trim(), MAX_RESULTS);
            } catch (IOException e) {
                Timber.e(e, "Address lookup failed");
                found = null;
            }
            // A failed lookup or a null return becomes an empty list, which clears the shown
            // matches.
            final List<Address> result = found == null ? Collections.<Address>emptyList() : found;
            // When searches overlap, the one that finishes last decides the list.
            handler.post(() -> showResults(result));
        }).start();
    }

    private void showResults(List<Address> found) {
        addresses.clear();
        adapter.clear();
        for (Address address : found) {
            // Matches lacking either coordinate are dropped, so a listener only receives addresses
            // with both.
            if (!address.hasLatitude() || !address.hasLongitude()) {
                continue;
            }
            addresses.add(address);
            adapter.add(describe(address));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Joins all address lines with ", ", so the lines "1 Main St" and "Springfield" give "1 Main
     * St, Springfield". With no lines (max index -1) it falls back to the feature name; with
     * neither it gives an empty string.
     */
    static String describe(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(address.getAddressLine(i));
        }
        if (text.length() == 0 && address.getFeatureName() != null) {
            text.append(address.getFeatureName());
        }
        return text.toString();
    }
}
