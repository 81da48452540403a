/*
 * Shows a record's detail as a separate full-screen form rather than inside the list. show pushes
 * a form for the detail control onto the app form manager, carrying the selected item and the id
 * of the list control that opened it. The embedding hooks (attach, visibility, loading, activity
 * results and state restore) do nothing. getState returns null, so no detail state is saved or
 * restored.
 */
package com.solrafen.norranex.ui.view.advanced.list.view;

import android.os.Bundle;
import android.view.ViewGroup;

import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.iap.InterstitialAdSettings;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.navigation.NavigationAction;

import java.io.Serializable;
import java.util.Collection;

public class FullscreenDetailView implements DetailView {

    /**
     * May be null; then the item-based show does nothing at all.
     */
    private final UniversalForm detailControl;
    private String parentControlId;


    public FullscreenDetailView(UniversalForm detailControl, String parentControlId) {
        this.detailControl = detailControl;
        this.parentControlId = parentControlId;
    }

    @Override
    public void attach(ViewGroup viewGroup) {

    }

    @Override
    public void show(DatasourceItem item, DatasourceItem parentItem) {
        if (detailControl != null) {
            // The parent item is not used; the form to open is picked by the detail control's id
            // alone.
            show(item, detailControl.getControlId());
        }
    }

    @Override
    public void showView() {

    }

    @Override
    public void hideView() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void setActivityResults(Collection activityResults) {

    }

    @Override
    public void show(DatasourceItem item, String controlId) {
        NorranexApplication app = NorranexApplication.getInstance();
        InterstitialAdSettings interstitialAdSettings = GlobalApplication.getInstance().getAppConfig().getInterstitialAdSettings();
        // The counter sits on the application singleton and is bumped only when interstitial
        // settings exist and enable ads on detail views. Each detail opened this way adds one to
        // it.
        if (interstitialAdSettings != null && interstitialAdSettings.isShowAdsOnDetailViews()) {
            app.setAdBoundsCount(app.getAdBoundsCount() + 1);
        }
        // The value wraps the item, so the pushed form opens with this record as its data.
        SFormValue value = new SFormValue(controlId);
        value.setDatasourceItem(item);
        Bundle args = new Bundle();
        // The pushed form receives the list's control id under the "parentControlId" key.
        args.putString("parentControlId", parentControlId);
        // The push is tagged with the detail-view navigation action and carries the value and the
        // arguments bundle.
        GlobalApplication.getInstance().getAppFormManager().pushForm(controlId, value, NavigationAction.ADVANCED_CONTROL_ENTER_DETAIL_VIEW, args);
    }

    @Override
    public Serializable getState() {
        return null;
    }

    @Override
    public void loadState(Serializable state) {

    }

}
