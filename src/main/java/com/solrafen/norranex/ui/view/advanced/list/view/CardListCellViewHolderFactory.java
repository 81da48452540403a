/*
 * Creates row holders for a card list: data rows get a CardListCellViewHolder sized to the
 * control's configured cell width and height, and progress rows get a progress holder sharing the
 * same background provider.
 */
package com.solrafen.norranex.ui.view.advanced.list.view;

import android.view.View;

import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.formulas.ControlValueFormulasManager;
import com.solrafen.norranex.ui.view.SViewFactory;

public class CardListCellViewHolderFactory implements CellViewHolderFactory{
    private AdvancedControl control;
    private SViewFactory sViewFactory;
    private CellViewBackgroundProvider backgroundProvider;
    private final ControlValueFormulasManager formulasManagerPrototype;
    private int cellViewWidth;
    private int cellViewHeight;


    public CardListCellViewHolderFactory(AdvancedControl control, SViewFactory sViewFactory, CellViewBackgroundProvider bgProvider) {
        this.control = control;
        this.sViewFactory = sViewFactory;
        this.backgroundProvider = bgProvider;

        SFormValue formValue = new SFormValue("");
        // Built once per factory from the cell controls and an empty-id form value, then passed to
        // every data holder.
        formulasManagerPrototype = new ControlValueFormulasManager(control.getCellControls(), formValue);

        // Cell size is read once at construction; later changes on the control do not reach new
        // rows.
        cellViewWidth = control.getCellViewWidth();
        cellViewHeight = control.getCellViewHeight();
    }

    @Override
    public CellViewHolder createDataHolder(ItemCellView itemView) {
        itemView.setCellViewHeight(cellViewHeight);
        itemView.setCellViewWidth(cellViewWidth);
        return new CardListCellViewHolder(sViewFactory, control.getCellControls(), backgroundProvider, formulasManagerPrototype, itemView);
    }

    @Override
    public CellViewHolder createProgressHolder(View itemView) {
        return new ProgressViewHolder(backgroundProvider, itemView);
    }
}
