/*
 * Hosts the settings screen: onCreate inflates the shared app layout, puts a SettingsFragment into
 * its content view and, on a fresh start, remembers the form manager's current tab before adding
 * and selecting "settings-tab". Back navigation, from the hardware key or the toolbar home item,
 * first pops the fragment back stack; only once that is empty does it remove the settings tab,
 * reselect the remembered tab and finish. The dispatcher built in onCreate is registered with the
 * form manager in onResume and unregistered in onPause. The remembered tab survives recreation
 * through the saved-state bundle under "old-tab".
 */
package com.solrafen.norranex.ui.activities.settings;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.norranex.forms.R;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.navigation.SettingsDispatcher;
import com.solrafen.norranex.ui.applayouts.RootViewHolderImpl;
import com.solrafen.norranex.utils.ActivityUtils.ActivityUtils;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Built in onCreate for the content view's id, and handed to the form manager only between
     * onResume and onPause.
     */
    private SettingsDispatcher dispatcher;

    /**
     * Tab that was current before the settings tab was selected; set on a fresh start, restored
     * from the bundle after recreation, and reselected when the activity closes.
     */
    private String oldTab;


    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        // Nested screens pushed onto the back stack are unwound one at a time before the activity
        // itself closes.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        } else {
            GlobalApplication.getInstance().getAppFormManager().removeTab("settings-tab");
            GlobalApplication.getInstance().getAppFormManager().forceSetCurrentTab(oldTab);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ActivityUtils.checkConfigAndGoodbye(this)) {
            return;
        }
        LayoutInflater inflater = getLayoutInflater();

        ViewGroup parent = (ViewGroup) getWindow().getDecorView();
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.app_activity_layout, parent, false);
        RootViewHolderImpl rootViewHolder = new RootViewHolderImpl(layout);
        setContentView(rootViewHolder.getRootView());

        setSupportActionBar(rootViewHolder.getToolbar());
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself and the tab was already added, so repeating this would add a second fragment and
        // read the current tab again.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(rootViewHolder.getContentView().getId(),
                    new SettingsFragment(), "settingsFragment").commit();

            // Read before the settings tab is added and selected, so the tab restored on leaving
            // is the one that was showing before.
            oldTab = GlobalApplication.getInstance().getAppFormManager().getCurrentTab();
            GlobalApplication.getInstance().getAppFormManager().addTab("settings-tab");
            GlobalApplication.getInstance().getAppFormManager().forceSetCurrentTab("settings-tab");
        }
        dispatcher = new SettingsDispatcher(this, rootViewHolder.getContentView().getId());

    }

    @Override
    protected void onDestroy() {
        dispatcher = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home item behaves exactly like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        GlobalApplication.getInstance().getAppFormManager().unregisterDispatcher();
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // onCreate does not set oldTab when a saved state exists, so it is taken from the bundle
        // here.
        if (savedInstanceState != null) {
            oldTab = savedInstanceState.getString("old-tab");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GlobalApplication.getInstance().getAppFormManager().registerDispatcher(dispatcher);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("old-tab", oldTab);
    }
}
