package com.solrafen.norranex.ui.view.advanced.list.view;

import android.view.View;

/**
 * Builds the holders of the list adapter: one for data rows, one for the loading row.
 */
public interface CellViewHolderFactory {
    CellViewHolder createDataHolder(ItemCellView itemView);

    CellViewHolder createProgressHolder(View itemView);
}
