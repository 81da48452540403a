/*
 * Handles a click on an advanced search control by showing AdvancedSearchFragment as a dialog. The
 * control's ID is passed as the "guid" argument, and the Refreshable is handed to the fragment.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.interfaces.Refreshable;
import com.solrafen.norranex.ui.fragments.AdvancedSearchFragment;

public class AdvancedSearchClickListener implements View.OnClickListener {

    private AdvancedControl advancedControl;
    private Refreshable refreshable;

    public AdvancedSearchClickListener(AdvancedControl advancedControl, Refreshable refreshable) {
        this.advancedControl = advancedControl;
        this.refreshable = refreshable;
    }

    @Override
    public void onClick(View view) {
        // The view's context must be an Activity, or the cast throws ClassCastException.
        FragmentManager fragmentManager = ((Activity) view.getContext()).getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        AdvancedSearchFragment advancedSearch = new AdvancedSearchFragment();
        advancedSearch.setRefreshable(refreshable);

        Bundle arg = new Bundle();
        arg.putString("guid", advancedControl.getControlId());
        advancedSearch.setArguments(arg);

        // show with a transaction adds the fragment under the tag "dialog" and commits that
        // transaction.
        advancedSearch.show(transaction, "dialog");
    }
}
