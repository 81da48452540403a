/*
 * Base holder for list cells: subclasses fill the row from an SFormValue, apply selection and edit
 * state, and run formulas for a given key. The adapter wires a CellViewListener that subclasses
 * call to report checks, clicks, edits, deletes and button presses. The background provider is
 * kept for subclasses to style rows by position.
 */
package com.solrafen.norranex.ui.view.advanced.list.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.ui.view.SButtonListener;
import com.solrafen.norranex.ui.view.SView;

public abstract class CellViewHolder extends RecyclerView.ViewHolder implements SButtonListener {

    protected CellViewListener listener;
    protected CellViewBackgroundProvider backgroundProvider;

    public CellViewHolder(CellViewBackgroundProvider backgroundProvider, View itemView) {
        super(itemView);
        this.backgroundProvider = backgroundProvider;
    }

    public abstract void performCalculations(String itemKey);

    public void setListener(CellViewListener listener) {
        this.listener = listener;
    }

    public abstract void setState(CellViewState cellViewState, boolean isSelected, CellViewAdapter.EditPermissions permissions);

    public abstract void setValues(SFormValue formValue, int position);

    /**
     * Callbacks pass the holder itself so the receiver can look up its current adapter position.
     */
    interface CellViewListener {
        void onCheckChanged(CellViewHolder viewHolder, boolean isChecked);

        void onClick(CellViewHolder viewHolder);

        void onEditClick(CellViewHolder viewHolder);

        void onDeleteClick(CellViewHolder viewHolder);

        void onSButtonClicked(CellViewHolder viewHolder, SFormValue formValue, SView cellView);
    }
}
