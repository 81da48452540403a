/*
 * Holder for the progress row in the list. It keeps no state, shows no values, runs no
 * calculations and handles no buttons; it only paints the background the provider gives for its
 * position.
 */
package com.solrafen.norranex.ui.view.advanced.list.view;

import android.view.View;

import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.ui.view.SView;

public class ProgressViewHolder extends CellViewHolder {

    public ProgressViewHolder(CellViewBackgroundProvider backgroundProvider, View itemView) {
        super(backgroundProvider, itemView);
    }

    @Override
    public void setState(CellViewState state, boolean isSelected, CellViewAdapter.EditPermissions permissions) {
    }

    @Override
    public void setValues(SFormValue formValue, int position) {
        // The background comes from the same per-position provider as the other rows.
        itemView.setBackground(backgroundProvider.getBackground(position));
    }

    @Override
    public void performCalculations(String calculationString) {
    }

    @Override
    public boolean onSButtonClick(SView sView) {
        // Returning false leaves button clicks unhandled by this row.
        return false;
    }
}
