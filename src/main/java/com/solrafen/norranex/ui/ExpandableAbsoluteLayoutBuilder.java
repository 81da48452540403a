/*
 * Builds a single ExpandableAbsoluteLayout from a list of configured controls. Controls that are
 * not allowed or are invisible are skipped. For each remaining control the factory creates a view,
 * and a size code is chosen from the view's class and the control's type and flags. The view is
 * then added to the layout under the control id, with its frame and auto-move flag. Each built
 * view is collected by id and passed to linkViews once the loop ends. A failure on one control is
 * logged and only skips that control.
 */
package com.solrafen.norranex.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.solrafen.norranex.config.controls.AdvancedControlBase;
import com.solrafen.norranex.config.controls.AdvancedMapControl;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.ControlType;
import com.solrafen.norranex.config.controls.TextInput;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.ui.mvpView.SimpleLabelViewContract;
import com.solrafen.norranex.ui.view.AbstractLayoutBuilder;
import com.solrafen.norranex.ui.view.LayoutBuilder;
import com.solrafen.norranex.ui.view.MultilineEntry.MultilineEntryView;
import com.solrafen.norranex.ui.view.STableInputView;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.ui.view.SViewFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class ExpandableAbsoluteLayoutBuilder extends AbstractLayoutBuilder {

    @Override
    public ViewGroup buildLayout(final List controls, final Context context,
                                    DatasourceItem parentDBItem, final boolean isEditing,
                                    SViewFactory viewFactory, LayoutBuilder.ViewCreatedListener listener) {

        // Keyed by control id for linkViews. If two controls share an id, both views go into the
        // layout but only the later one stays in this map.
        Map<String, SView> views = new HashMap<String, SView>();
        ExpandableAbsoluteLayout layout = new ExpandableAbsoluteLayout(context);

        for (Control control : (List<Control>) controls) {
            try {
                // Skipped controls get no view, no listener call and no map entry.
                if (!checkButtonOnAllowed(control) || isInvisibleControl(control)) {
                    continue;
                }

                SView view = viewFactory.createView(control, parentDBItem, isEditing);
                if (view == null) {
                    Timber.e("Cannot createDataHolder View");
                    continue;
                }

                // The first matching branch wins. A label view is sized by its auto-height flag
                // alone, even when its control type is FULL_SCREEN. A map control never takes the
                // -4 frame branch and falls through to the later checks.
                final int autoExtensionType;
                if (view instanceof SimpleLabelViewContract) {
                    autoExtensionType = ((SimpleLabelViewContract) view).isAutoHeight()
                            ? -3 : ViewGroup.LayoutParams.MATCH_PARENT;
                } else if (view instanceof MultilineEntryView || view instanceof STableInputView) {
                    autoExtensionType = -3;
                } else if (ControlType.FULL_SCREEN.equals(control.getControlType())) {
                    autoExtensionType = -2;
                } else if (!(control instanceof AdvancedMapControl) && control instanceof AdvancedControlBase
                        && ControlType.FRAME.equals(control.getControlType())) {
                    autoExtensionType = -4;
                } else if ((control instanceof TextInput) && ((TextInput) control).getAutoExtension()) {
                    autoExtensionType = -3;
                } else {
                    autoExtensionType = ViewGroup.LayoutParams.MATCH_PARENT;
                }

                // The cast assumes every SView is also a View. A ClassCastException here lands in
                // the catch below, so that control is logged and left out.
                layout.addView((View) view, control.getControlId(),
                        control.isAutoMoveIfHidden(), autoExtensionType, control.getFrame());
                views.put(control.getControlId(), view);

                if (listener != null) {
                    listener.onViewCreated(view);
                }
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }

        // Runs only after every view exists, so links can point to controls later in the list. A
        // failure here is logged, and the layout is still returned.
        try {
            linkViews(views);
        } catch (Exception ex) {
            Timber.e(ex);
        }

        return layout;
    }
}
