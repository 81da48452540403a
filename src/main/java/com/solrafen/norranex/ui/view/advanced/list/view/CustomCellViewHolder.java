/*
 * Renders one data row as a layout of views built from the configured cell controls, tracked in a
 * map by control id. On bind, setValues takes the datasource item and fills each view with a value
 * created from its control and the item. It copies those values into the row's SFormValue and
 * hooks the views back to this holder. setState then shows the overlay with its checkbox, edit and
 * delete buttons, and performCalculations runs formulas whose results reach the views through the
 * same map. Value changes made in the views flow back into the current SFormValue through a weakly
 * held listener.
 */
package com.solrafen.norranex.ui.view.advanced.list.view;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.FileUploadInput;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.SValueFactory;
import com.solrafen.norranex.formulas.ControlValueFormulasManager;
import com.solrafen.norranex.interfaces.Refreshable;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.interfaces.ServerFilteredControl;
import com.solrafen.norranex.ui.view.LayoutBuilder;
import com.solrafen.norranex.ui.view.SAddToFavoritesButtonView;
import com.solrafen.norranex.ui.view.SClickable;
import com.solrafen.norranex.ui.view.SDataUploadInputView;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.ui.view.SViewFactory;
import com.solrafen.norranex.utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class CustomCellViewHolder extends CellViewHolder {

    private CellViewState state;
    private OverlayItemView overlay;
    private CheckBox overlayCheckbox;
    /**
     * Filled once in build from the layout builder's callback and keyed by control id, so two
     * controls with the same id leave only the last view created.
     */
    public Map<String, SView> views = new HashMap<>();
    /**
     * The value of the current row, replaced on every setValues; formula results and view edits
     * are written into it.
     */
    public SFormValue formValue;
    /**
     * The row's datasource item from the latest setValues; read by the permission checks in
     * setState and by onSButtonClick.
     */
    private DatasourceItem item;
    private SViewFactory viewFactory;
    /**
     * Passed, with the current form value, to a new manager on each performCalculations call.
     */
    private ControlValueFormulasManager formulasManagerPrototype;
    private FrameLayout cellLayout;
    private List<Control> cellControls;

    public CustomCellViewHolder(SViewFactory viewFactory,
                                List<Control> cellControls,
                                CellViewBackgroundProvider backgroundProvider,
                                ControlValueFormulasManager formulasManagerPrototype,
                                View itemView) {
        super(backgroundProvider, itemView);
        this.viewFactory = viewFactory;
        this.cellControls = cellControls;
        this.formulasManagerPrototype = formulasManagerPrototype;
        // findViews must run first, because build replaces cellLayout and registers listeners on
        // the overlay and its checkbox.
        findViews();
        build();
    }

    /**
     * Static and holding only a weak reference, so the listener installed on each SView does not
     * keep the holder from being garbage collected.
     */
    private static class CellViewSViewListener implements SViewListener {
        private WeakReference<CustomCellViewHolder> viewHolderWeakReference;

        public CellViewSViewListener(CustomCellViewHolder holder) {
            viewHolderWeakReference = new WeakReference<>(holder);
        }

        @Override
        public boolean wantReceive() {
            return true;
        }

        @Override
        public void onValueChanged(SValue value) {
            // Once the holder is gone the change is dropped.
            if (viewHolderWeakReference.get() == null) return;
            // Changes go into whichever form value the holder holds now, that is, the row last
            // bound.
            viewHolderWeakReference.get().formValue.addControlValue(value);
        }
    }

    private void findViews() {
        overlay = itemView.findViewById(R.id.overlay);
        overlayCheckbox = overlay.findViewById(R.id.checkbox);
        cellLayout = itemView.findViewById(R.id.cell_layout);
    }

    /**
     * Refreshes the view unless the configured control with that id is a ServerFilteredControl. A
     * control missing from the app config is not a ServerFilteredControl, since instanceof is
     * false for null, so its view is refreshed.
     */
    private void refreshRefreshableView(String controlId, Refreshable view) {
        final Control control = GlobalApplication.getInstance().getAppConfig().getControlById(controlId);
        if (!(control instanceof ServerFilteredControl)) {
            view.refresh();
        }
    }

    protected void build() {
        cellLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        // Views are built once per holder and reused for every row it is bound to; the callback
        // records each created view under its control id for setValues and the formula listeners.
        final ViewGroup layout = NorranexApplication.getInstance().getAppModule().getLayoutBuilder().buildLayout(cellControls, itemView.getContext(), null, true, viewFactory, new LayoutBuilder.ViewCreatedListener() {
            @Override
            public void onViewCreated(final SView view) {
                views.put(view.getControlId(), view);
            }
        });
        ViewUtils.replaceView(cellLayout, layout);

        itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(CustomCellViewHolder.this);
            }
        });

        // Reports the checkbox's new checked state, which the click has already toggled.
        overlayCheckbox.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCheckChanged(CustomCellViewHolder.this, overlayCheckbox.isChecked());
            }
        });

        // Tapping anywhere on the overlay clicks the checkbox, which toggles it and runs the
        // listener above, so both paths report the same event.
        overlay.setOnClickListener(v -> {
            overlayCheckbox.performClick();
        });
    }

    @Override
    public boolean onSButtonClick(SView sView) {
        // Puts the row's item back on the form value before handing it out; a failure is only
        // logged, and the click is still forwarded.
        try {
            formValue.setDatasourceItem(item);
        } catch (Exception e) {
            Timber.e(e.toString());
        }

        if (listener != null) {
            listener.onSButtonClicked(this, formValue, sView);
        }
        // Returns true whether or not a listener is set.
        return true;
    }

    @Override
    public void performCalculations(String itemKey) {
        // A new manager is made for every bind, tied to this row's form value and keyed by the key
        // the caller passes.
        final ControlValueFormulasManager formulasManager = new ControlValueFormulasManager(formulasManagerPrototype, formValue);
        formulasManager.setKey(itemKey);

        // Results are routed to views by control id, and ids with no view in this cell are
        // ignored. Refreshable views are refreshed rather than given the value, and
        // server-filtered ones get neither.
        formulasManager.setValueRecalculatedListener((controlId, value) -> {
            SView sView = views.get(controlId);

            if (sView instanceof Refreshable) {
                refreshRefreshableView(controlId, (Refreshable) sView);
            } else if (sView != null) {
                sView.setValue(value);
            }
        });
        formulasManager.setEnableRecalculatedListener((controlId, isOn) -> {
            SView view = views.get(controlId);
            if (view != null) view.setViewEnabled(isOn);
        });
        formulasManager.setShowRecalculatedListener((controlId, isOn) -> {
            SView view = views.get(controlId);
            if (view != null) view.setVisible(isOn);
        });
        // For a data upload input, the formula field name is mapped to a field id through the
        // FileUploadInput in the app config. The value is then applied together with the view's
        // current value.
        formulasManager.setItemListValueRecalculatedListener((dataUploadInputId, formulaFieldName, value) -> {
            final SView view = views.get(dataUploadInputId);
            if (view instanceof SDataUploadInputView) {
                final SDataUploadInputView uploadInputView = (SDataUploadInputView) view;

                final FileUploadInput control = (FileUploadInput) GlobalApplication.getInstance().getAppConfig().getControlById(dataUploadInputId);
                final String fieldId = control.getFieldIdByFormulaField(formulaFieldName);

                SDataUploadInputView.setFormulasFields(fieldId, value, uploadInputView.getValue());
            }
        });
        // Default values are set on the view first, and Refreshable views are then refreshed too,
        // here without the server-filter check used by the value listener above.
        formulasManager.setDefaultValueRecalculatedListener((targetControlId, value) -> {
            final SView sView = views.get(targetControlId);
            if (sView != null) sView.setValue(value);

            if (sView instanceof Refreshable)
                ((Refreshable) sView).refresh();
        });
        // Runs only after all listeners are set, so every recalculated result reaches the views.
        formulasManager.recalculateAll();
    }

    @Override
    public void setState(CellViewState state, boolean isSelected, CellViewAdapter.EditPermissions editPermissions) {
        this.state = state;
        // A null or NONE state hides the overlay and leaves the checkbox and buttons as they were.
        if (state != null && !state.equals(CellViewState.NONE)) {
            final CheckBox checkbox = overlay.findViewById(R.id.checkbox);
            if (state.isShowSelectionControl()) {
                checkbox.setChecked(isSelected);
                checkbox.setVisibility(View.VISIBLE);
            } else {
                checkbox.setVisibility(View.GONE);
            }

            overlay.setHighlight(state.isShowOverlay());

            final View editButton = overlay.findViewById(R.id.edit_button);
            // editPermissions is read only in this branch, so it must be non-null whenever the
            // state is not NONE; item is the one from the latest setValues.
            if (editPermissions.isAllowItemEdit(item) && state.isShowEditControl()) {
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onEditClick(CustomCellViewHolder.this);
                        }
                    }
                });
                editButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.GONE);
            }

            final View deleteButton = overlay.findViewById(R.id.delete_button);
            if (editPermissions.isAllowItemDelete(item) && state.isShowDeleteControl()) {
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onDeleteClick(CustomCellViewHolder.this);
                        }
                    }
                });
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }

            overlay.setVisibility(View.VISIBLE);
        } else {
            overlay.setVisibility(View.GONE);
        }
    }

    @Override
    public void setValues(SFormValue formValue, int position) {
        item = formValue.getDatasourceItem();
        // The background is chosen by position through the provider, so a rebound holder takes the
        // look of its new row.
        final Drawable drawable = backgroundProvider.getBackground(position);
        ViewUtils.setBackgroundDrawable(itemView, drawable);

        this.formValue = formValue;
        // Only views whose control is in cellControls are filled. When SValueFactory returns null,
        // the case is logged, the view is not updated and nothing is added to the form value.
        for (Control control : cellControls) {
            final SView sView = views.get(control.getControlId());
            if (sView != null) {
                final SValue value = SValueFactory.createControlValue(control, item);
                if (value == null) {
                    Timber.e("Datasource value for " + control.getControlId() + " is null");
                } else {
                    sView.setValue(value);
                    formValue.addControlValue(value);
                }

                // Clickable views send button presses to onSButtonClick on this holder.
                if (sView instanceof SClickable)
                    ((SClickable) sView).setSButtonClickListener(this);
                if (sView instanceof SAddToFavoritesButtonView)
                    ((SAddToFavoritesButtonView) sView).setDatasourceItem(item);

                ((View) sView).setTag(R.id.TAG_INDEX_POSITION, position);
                // Each bind installs a fresh listener on the view.
                sView.setSViewListener(new CellViewSViewListener(this));
            }
        }

        // Refreshable views are refreshed after all values are set and added to the form value;
        // server-filtered ones are skipped.
        final Collection<SView> sViews = views.values();
        for (SView sView : sViews) {
            if (sView instanceof Refreshable)
                refreshRefreshableView(sView.getControlId(), (Refreshable) sView);
        }
    }
}
