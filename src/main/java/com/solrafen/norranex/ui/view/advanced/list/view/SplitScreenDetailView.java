/*
 * Shows a single record inside an embedded form presenter beside a list, placing the presenter's
 * view under a translucent progress overlay. attach() must run before showLoading and hideLoading
 * have any effect, since they act only once the progress bar is bound. Records are wrapped in a
 * form value and handed to the presenter. getState and loadState save and restore that value
 * together with the presenter's own state, keyed by its control id.
 */
package com.solrafen.norranex.ui.view.advanced.list.view;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.widget.ContentLoadingProgressBar;

import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.ui.view.form.FormPresenterBase;
import com.solrafen.norranex.utils.ColorUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

public class SplitScreenDetailView implements DetailView {


    /**
     * Serializable snapshot; getState puts exactly one entry in the map, under the presenter's
     * control id.
     */
    public static class State implements Serializable {

        private static final long serialVersionUID = 4065521302008785854L;

        SFormValue detailsViewValue = null;
        HashMap<String, Serializable> galleryDetailsStates = new HashMap<String, Serializable>();
    }

    private ContentLoadingProgressBar progressBar = null;

    private FormPresenterBase detailController;
    private String parentControlId;

    public SplitScreenDetailView(FormPresenterBase detailController, String parentControlId) {
        this.detailController = detailController;
        this.parentControlId = parentControlId;
    }

    @Override
    public void attach(ViewGroup container) {
        FrameLayout progressOverlay = (FrameLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.content_progress_overlay, null, false);
        progressOverlay.setBackgroundColor(ColorUtils.adjustAlpha(NorranexApplication.getAppTheme().getBackgroundColor(), 0.33f));
        // Index 0 puts the presenter's view first in the FrameLayout, so the progress bar from the
        // layout draws over it.
        progressOverlay.addView(detailController.getView(), 0);
        progressBar = progressOverlay.findViewById(R.id.content_progress_bar);
        // Starts hidden until showLoading is called.
        progressBar.hide();

        container.addView(progressOverlay);
    }

    @Override
    public void show(DatasourceItem item, String controlId) {
        detailController.setParentControlId(parentControlId);
        SFormValue value = new SFormValue(controlId);
        value.setDatasourceItem(item);
        detailController.setValue(value);
    }

    @Override
    public void show(DatasourceItem item, DatasourceItem parentItem) {
        // The parent item is not used; the record is shown under the presenter's own control id.
        if (detailController == null) return;
        show(item, detailController.getControlId());
    }

    @Override
    public Serializable getState() {
        State state = new State();
        state.detailsViewValue = detailController.getValue();

        state.galleryDetailsStates.put(detailController.getControlId(), detailController.getState());
        return state;
    }

    @Override
    public void loadState(Serializable state) {
        // State of another type, or saved for a presenter with a different control id, is ignored
        // entirely.
        if (state instanceof State && ((State) state).galleryDetailsStates.containsKey(detailController.getControlId())) {
            State detailsState = (State) state;
            // A null saved value leaves the current value in place, but the presenter's own state
            // is still restored after it.
            if (detailsState.detailsViewValue != null) {
                detailController.setValue(detailsState.detailsViewValue);
            }
            detailController.loadState(detailsState.galleryDetailsStates.get(detailController.getControlId()));
        }
    }

    @Override
    public void hideView() {
        // Only the presenter's visibility changes; the overlay added in attach stays in the
        // container.
        detailController.setVisible(false);
    }

    @Override
    public void showView() {
        detailController.setVisible(true);
    }

    @Override
    public void showLoading() {
        // Null until attach() runs, so calls before then do nothing.
        if (progressBar != null) {
            progressBar.show();
        }
    }

    @Override
    public void hideLoading() {
        if (progressBar != null) {
            progressBar.hide();
        }
    }

    @Override
    public void setActivityResults(Collection list) {
        detailController.sendActivityResults(list);
    }
}
