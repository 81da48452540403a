/*
 * Builds cell holders for one AdvancedControl: data holders get its cell controls, sizing and
 * checkbox position, while progress holders get only the background provider. A single formulas
 * manager is built at construction from the cell controls and an empty-id form value, and every
 * data holder receives it. Each holder creates its own manager from it on each bind.
 */
package com.solrafen.norranex.ui.view.advanced.list.view;

import android.view.View;

import com.norranex.forms.R;
import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.formulas.ControlValueFormulasManager;
import com.solrafen.norranex.ui.view.SViewFactory;

public class CustomCellViewHolderFactory implements CellViewHolderFactory {

    private AdvancedControl control;
    private SViewFactory sViewFactory;
    private CellViewBackgroundProvider backgroundProvider;
    private final ControlValueFormulasManager formulasManagerPrototype;
    private int cellViewWidth;
    private int cellViewHeight;

    public CustomCellViewHolderFactory(AdvancedControl control, SViewFactory sViewFactory, CellViewBackgroundProvider backgroundProvider) {
        this.control = control;
        this.sViewFactory = sViewFactory;
        this.backgroundProvider = backgroundProvider;

        final SFormValue prototypeFormValue = new SFormValue("");
        this.formulasManagerPrototype = new ControlValueFormulasManager(control.getCellControls(), prototypeFormValue);
        // Cell size is read once here, so later changes on the control do not reach new holders.
        this.cellViewWidth = control.getCellViewWidth();
        this.cellViewHeight = control.getCellViewHeight();
    }

    @Override
    public CellViewHolder createDataHolder(ItemCellView view) {
        OverlayItemView overlay = view.findViewById(R.id.overlay);
        // The checkbox position is set only when the inflated cell has an overlay view.
        if (overlay != null) overlay.setCheckboxPosition(control.getCheckboxPosition());

        view.setCellViewHeight(cellViewHeight);
        view.setCellViewWidth(cellViewWidth);
        return new CustomCellViewHolder(sViewFactory, control.getCellControls(), backgroundProvider, formulasManagerPrototype, view);
    }

    @Override
    public CellViewHolder createProgressHolder(View view) {
        return new ProgressViewHolder(backgroundProvider, view);
    }
}
