package com.solrafen.norranex.presentation.forms;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.leinardi.android.speeddial.SpeedDialView;

/**
 * A form screen hosted by UniversalFragment, which forwards its lifecycle, menu and back press to
 * it. Implementations need a no-arg constructor: the fragment creates them from the class given in
 * its launch arguments.
 */
public interface ScreenPresenter {

    void onCreate(Bundle arguments);

    void setActivity(Activity activity);

    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    void onViewCreated(View view, Bundle savedInstanceState, Bundle arguments);

    void onResume();

    void onDestroyView();

    void onDestroy();

    /**
     * @return true when the host may go on with its own back action
     */
    boolean onBackPressed();

    void onCreateOptionsMenu(Menu menu, MenuInflater inflater);

    boolean onOptionsItemSelected(MenuItem item);

    /**
     * The action bar title, or null to keep the current one.
     */
    String getTitle();

    void setSpeedDialView(SpeedDialView speedDialView);
}
