/*
 * Shows a small form of configured controls inside a map annotation bubble and fills it from one
 * data-source item. The constructor builds one view per control through the layout builder and
 * records each view by control id. setValues then binds a value to each view, refreshes the views
 * and runs the control formulas, whose listeners push recalculated values, enabled state and
 * visibility back into the same view map. Button clicks inside the bubble are passed on to the
 * outer Listener together with the form value bound most recently.
 */
package com.solrafen.norranex.ui.view.advanced.map;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.SValueFactory;
import com.solrafen.norranex.formulas.ControlValueFormulasManager;
import com.solrafen.norranex.formulas.ResultHandler;
import com.solrafen.norranex.interfaces.Refreshable;
import com.solrafen.norranex.ui.view.LayoutBuilder;
import com.solrafen.norranex.ui.view.SAddToFavoritesButtonView;
import com.solrafen.norranex.ui.view.SButtonListener;
import com.solrafen.norranex.ui.view.SClickable;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.ui.view.SViewFactory;
import com.solrafen.norranex.ui.view.chart.SChartsView;
import com.solrafen.norranex.utils.ViewUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class AnnotationView implements SButtonListener {
    /**
     * Control definitions for the bubble; they are read as Control objects when binding and are
     * also handed to the formulas manager.
     */
    private List annotationControls;

    private FrameLayout containerLayout;
    /**
     * Control id to SView, filled by the layout builder callback; every later lookup by control id
     * goes through this map, and a control without an entry is skipped.
     */
    private Map views = new HashMap();
    private View view;
    private SFormValue formValue;
    private Listener listener;
    private MapAnnotationDrawable annotationDrawable;

    /**
     * containerLayout must be looked up before buildViews, because the built layout is placed into
     * it by ViewUtils.replaceView.
     */
    public AnnotationView(List controls, SViewFactory viewFactory, View annotationView, MapAnnotationDrawable annotationDrawable, int containerWidth, int containerHeight) {
        this.annotationControls = controls;
        this.view = annotationView;
        this.annotationDrawable = annotationDrawable;
        containerLayout = annotationView.findViewById(R.id.map_annotation_layer);
        buildViews(viewFactory);
        setContainerLayoutParams(containerWidth, containerHeight);
    }

    private void buildViews(SViewFactory viewFactory) {
        // The callback records each view as it is created, so the id map is complete once
        // buildLayout returns.
        ViewGroup vg = NorranexApplication.getInstance().getAppModule().getLayoutBuilder().buildLayout(annotationControls,
                view.getContext(),
                null, true, viewFactory, new LayoutBuilder.ViewCreatedListener() {
                    @Override
                    public void onViewCreated(SView view) {
                        AnnotationView.this.views.put(view.getControlId(), view);
                    };
        });

        ViewUtils.replaceView(containerLayout, vg);
    }

    /**
     * A new formulas manager is created on each call, so every setValues works against the values
     * it was just given.
     */
    private void performCalculations(SFormValue values) {
        //initial calculation
        ControlValueFormulasManager formulasManager = new ControlValueFormulasManager(annotationControls, values);
        // Listeners are attached before recalculateAll so that the initial results reach the
        // views.
        formulasManager.setValueRecalculatedListener(new ValueRecalculatedListener(formulasManager, views));
        formulasManager.setEnableRecalculatedListener(new EnableRecalculatedListener(values, views));
        formulasManager.setShowRecalculatedListener(new ShowRecalculatedListener(views));

        formulasManager.setEnabled(false);
        formulasManager.recalculateAll();
        formulasManager.setEnabled(true);
    }

    private void setContainerLayoutParams(int width, int height) {
        containerLayout.getLayoutParams().height = height;
        containerLayout.getLayoutParams().width = width;
    }

    public View getView() {
        return view;
    }

    @Override
    public boolean onSButtonClick(SView sView) {
        if (listener != null) {
            listener.onViewClick(sView, formValue);
        }
        return true;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setOrientation(int orientation) {
        annotationDrawable.setOrientation(orientation);
        ViewUtils.setBackgroundDrawable(view, annotationDrawable);
        // Padding is read after the orientation change so the content insets match the drawable's
        // new state.
        Rect padding = annotationDrawable.getPadding();
        view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }

    /**
     * Call order matters: values are bound first, then views are refreshed, then formulas run, so
     * formulas see the bound control values.
     */
    public void setValues(SFormValue values) {
        this.formValue = values;
        //bind values and listeners
        for (Object o : annotationControls) {
            Control control = (Control) o;
            SView sView = (SView) views.get(control.getControlId());
            if (sView != null) {
                DatasourceItem item = values.getDatasourceItem();
                // A null value means the item gave nothing for this control; the view keeps
                // whatever it showed before and nothing is added to the form value.
                SValue sValue = SValueFactory.createControlValue(control, item);
                if (sValue != null) {
                    sView.setValue(sValue);
                    values.addControlValue(sValue);
                } else {
                    Timber.e("Datasource value for " + control.getControlId() + " is null");
                }
                if (sView instanceof SClickable) {
                    ((SClickable) sView).setSButtonClickListener(this);
                }
                if (sView instanceof SAddToFavoritesButtonView) {
                    ((SAddToFavoritesButtonView) sView).setDatasourceItem(item);
                }
                if (sView instanceof SChartsView) {
                    ((SChartsView) sView).refresh();
                }
            }
        }

        // Every Refreshable view is refreshed after all values are bound, so a view that depends
        // on another control's value sees it.
        for (SView sView : (Collection<SView>)views.values()) {
            if (sView instanceof Refreshable) {
                ((Refreshable) sView).refresh();
            }
        }
        performCalculations(values);
    }

    interface Listener {
        void onViewClick(SView sView, SFormValue values);
    }

    /**
     * Applies a recalculated enabled flag both to the stored value and to the view.
     */
    private class EnableRecalculatedListener implements ResultHandler.OnEnableRecalculatedListener {
        private final SFormValue annotationFormValue;
        private final Map annotationViews;

        public EnableRecalculatedListener(SFormValue annotationFormValue, Map annotationViews) {
            this.annotationFormValue = annotationFormValue;
            this.annotationViews = annotationViews;
        }

        @Override
        public void enableRecalculated(String controlId, boolean enabled) {
            SValue value = annotationFormValue.getValueByControlId(controlId);
            SView sView = ((SView)annotationViews.get(controlId));
            // A control without a view counts as visible. For example, with enabled true and a
            // hidden view the value is disabled, while the view itself still gets
            // setViewEnabled(true).
            boolean visible = sView == null || sView.isVisible();
            if (value != null) {
                value.setEnabled(enabled && visible);
            }
            if (sView != null) {
                sView.setViewEnabled(enabled);
            }
        }
    }

    private class ShowRecalculatedListener implements ResultHandler.OnShowRecalculatedListener {
        private final Map annotationViews;

        public ShowRecalculatedListener(Map annotationViews) {
            this.annotationViews = annotationViews;
        }

        @Override
        public void showRecalculated(String controlId, boolean show) {
            SView sView = ((SView)annotationViews.get(controlId));
            if (sView != null) {
                sView.setVisible(show);
            }
        }
    }

    private class ValueRecalculatedListener implements ResultHandler.OnValueRecalculatedListener {
        private final ControlValueFormulasManager formulasManager;
        private final Map annotationViews;

        public ValueRecalculatedListener(ControlValueFormulasManager formulasManager, Map annotationViews) {
            this.formulasManager = formulasManager;
            this.annotationViews = annotationViews;
        }

        /**
         * Dependent formulas are recalculated first, then the view shows the new value; a control
         * without a view only updates its dependents.
         */
        @Override
        public void valueRecalculated(String controlId, SValue value) {
            formulasManager.recalculateDependentCalc(value);
            SView sView = ((SView)annotationViews.get(controlId));
            if (sView != null) {
                sView.setValue(value);
            }
        }
    }
}
