/*
 * Feeds rows from a CheckableDataProvider into a RecyclerView, with an optional trailing progress
 * row while loading is on. A data row is bound by wrapping the provider's item in an SFormValue
 * keyed by the row position and handing it to a holder from the CellViewHolderFactory. The holder
 * then gets the selection state and runs its formula recalculation. User actions on a row travel
 * from the holder's CellViewListener back through this adapter, which turns them into adapter
 * positions and forwards them to the CellViewAdapter.Listener. Row state, edit permissions and the
 * listener are set from outside and read during binding or on clicks.
 */
package com.solrafen.norranex.ui.view.advanced.list.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norranex.forms.R;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.interfaces.InvalidateListener;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.ui.view.advanced.list.presenter.CheckableDataProvider;
import com.solrafen.norranex.utils.Utils;

public class CellViewAdapterImpl extends RecyclerView.Adapter<CellViewHolder> {

    private final CellViewHolderFactory viewHolderFactory;
    private final CheckableDataProvider dataProvider;
    private final LayoutInflater inflater;
    private CellViewAdapter.Listener listener;
    /**
     * Applied to every data row on bind; with the default NONE, CustomCellViewHolder hides its
     * overlay. A new value reaches rows already on screen only when they are bound again, since
     * the setter sends no notification.
     */
    private CellViewState cellViewState = CellViewState.NONE;
    /**
     * True while the progress row is shown; it adds one row after the provider's items.
     */
    private boolean loading = false;
    private InvalidateListener invalidateListener;
    private CellViewAdapter.EditPermissions editPermissions;
    /**
     * Time of the last accepted row click, passed to Utils.canPreformSecondClick before the next
     * click is forwarded; starts at zero.
     */
    private long mLastClickTime = 0;

    public CellViewAdapterImpl(Context context, CellViewHolderFactory viewHolderFactory, CheckableDataProvider dataProvider) {
        this.viewHolderFactory = viewHolderFactory;
        this.dataProvider = dataProvider;
        this.inflater = LayoutInflater.from(context);
    }

    private DatasourceItem getItem(int position) {
        return (DatasourceItem) dataProvider.getItem(position);
    }

    @Override
    public int getItemCount() {
        // Example: 10 provider items while loading gives 11 rows, the last being the progress row.
        return dataProvider.getCount() + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a data row and type 2 the progress row; any position at or past the provider
        // count is the progress row, so with 10 items position 10 gives 2.
        return position >= dataProvider.getCount() ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(CellViewHolder viewHolder, int position) {
        // The progress row has no data item, so its holder gets a null value and skips state and
        // formulas.
        if (getItemViewType(position) != 1) {
            viewHolder.setValues(null, position);
            return;
        }
        DatasourceItem item = getItem(position);
        // The row position as a string is the form value's id and, below, the formula key, so both
        // change when the holder is rebound to another row.
        SFormValue formValue = new SFormValue(String.valueOf(position));
        formValue.setDatasourceItem(item);
        viewHolder.setValues(formValue, position);
        viewHolder.itemView.requestLayout();
        // State comes after setValues because the holder's edit and delete checks use the item
        // that setValues stored.
        viewHolder.setState(cellViewState, dataProvider.isItemChecked(position), editPermissions);
        // Formulas run last, on the values setValues has just put into the form value.
        viewHolder.performCalculations(Integer.toString(position));
    }

    @Override
    public CellViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Progress rows get a plain inflated layout; every other type is inflated as an
        // ItemCellView data cell.
        if (2 == viewType) {
            View view = inflater.inflate(R.layout.advanced_list_progress_view, parent, false);
            return viewHolderFactory.createProgressHolder(view);
        } else {
            ItemCellView v = (ItemCellView) inflater.inflate(R.layout.advanced_list_cell_view, parent, false);
            final CellViewHolder viewHolder = viewHolderFactory.createDataHolder(v);
            // One listener per holder. Each callback rereads the adapter position at event time,
            // because the holder is reused for other rows, and drops the event when the position
            // is NO_POSITION, as for a row being removed.
            viewHolder.setListener(new CellViewHolder.CellViewListener() {
                @Override
                public void onCheckChanged(CellViewHolder holder, boolean isChecked) {
                    if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        if (listener != null) {
                            listener.onItemCheck(viewHolder.getAdapterPosition(), isChecked);
                        }
                    }
                }

                @Override
                public void onClick(CellViewHolder holder) {
                    // Clicks rejected by the time check are dropped without updating
                    // mLastClickTime; only row clicks are throttled, not checks, edits, deletes or
                    // button clicks.
                    if (!Utils.canPreformSecondClick(mLastClickTime)) return;
                    mLastClickTime = System.currentTimeMillis();

                    int adapterPosition = viewHolder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        if (listener != null) {
                            listener.onItemClick(adapterPosition);
                        }
                    }
                }

                @Override
                public void onEditClick(CellViewHolder holder) {
                    if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        if (listener != null) {
                            listener.onItemEdit(viewHolder.getAdapterPosition());
                        }
                    }
                }

                @Override
                public void onDeleteClick(CellViewHolder holder) {
                    int adapterPosition = viewHolder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        if (listener != null) {
                            listener.onItemDelete(adapterPosition);
                        }
                    }
                }

                @Override
                public void onSButtonClicked(CellViewHolder holder, SFormValue formValue, SView cellView) {
                    int adapterPosition = viewHolder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        if (listener != null) {
                            listener.onSButtonClicked(adapterPosition, formValue, cellView);
                        }
                    }
                }
            });

            return viewHolder;
        }
    }

    @Override
    public void onViewRecycled(CellViewHolder viewHolder) {
    }

    public void removeProgressView() {
        // Does nothing when no progress row is shown.
        if (loading) {
            loading = false;
            // With loading now false, getItemCount equals the provider count, which is the index
            // the progress row held; with 10 items, position 10 is removed.
            notifyItemRemoved(getItemCount());
        }
    }

    public void setCellViewState(CellViewState cellViewState) {
        this.cellViewState = cellViewState;
    }

    public void setEditPermissions(CellViewAdapter.EditPermissions editPermissions) {
        this.editPermissions = editPermissions;
    }

    public void setInvalidateListener(InvalidateListener invalidateListener) {
        this.invalidateListener = invalidateListener;
    }

    public void setListener(CellViewAdapter.Listener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing if the row is already shown, so repeated calls never add a second progress row.
     */
    public void showProgressView() {
        if (!loading) {
            loading = true;
            // the progress row is the last item
            notifyItemInserted(getItemCount() - 1);
        }
    }
}
