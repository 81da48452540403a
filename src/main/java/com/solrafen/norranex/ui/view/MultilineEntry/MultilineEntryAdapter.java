/*
 * Adapts a list of table rows to views: each getView call builds a fresh presenter through the
 * factory, caches it and stamps it with its row position, so the cached presenters link a position
 * back to its view and value. Deletion runs in two steps: a presenter's delete request opens the
 * action view over that row through ActionsItemHelper, and its dismissal comes back through
 * onDismiss to the outer listener with the row's value. removeItem then drops the row, renumbers
 * the cached presenters and notifies observers, while setItems replaces the data and clears the
 * cache.
 */
package com.solrafen.norranex.ui.view.MultilineEntry;

import android.view.View;
import android.view.ViewGroup;

import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.STableInputValue;
import com.solrafen.norranex.ui.view.MultilineEntry.factories.ItemFactory;
import com.solrafen.norranex.ui.view.MultilineEntry.presenters.ItemPresenter;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MultilineEntryAdapter extends ItemAdapter implements ActionsItemHelper.DismissListener, ItemPresenter.OnItemListener {

    private final ItemFactory itemFactory;

    /**
     * Raw lists, so each element is cast to STableInputValue.TableRow or ItemPresenter where it is
     * read.
     */
    private List tableRows;
    private List cachedPresenters;
    private final ActionsItemHelper actionsItemHelper;
    private ItemPresenter.OnItemListener onItemListener;

    public MultilineEntryAdapter(ActionView actionView, ItemFactory itemFactory) {
        tableRows = new ArrayList<STableInputValue.TableRow>();
        cachedPresenters = new ArrayList<ItemPresenter>();

        this.itemFactory = itemFactory;

        // The helper gets this adapter as its DismissListener, so dismissals on the action view
        // arrive at onDismiss.
        actionsItemHelper = new ActionsItemHelper(actionView, this);
    }

    @Override
    public int getCount() {
        return tableRows.size();
    }

    @Override
    public View getView(ViewGroup parent, int position) {
        ItemPresenter presenter = itemFactory.createPresenter(parent);
        cachedPresenters.add(presenter);
        presenter.setPosition(position);
        presenter.setOnItemListener(this);
        presenter.bind(((STableInputValue.TableRow) tableRows.get(position)).getRow());

        return presenter.getView();
    }

    @Override
    public boolean isEmpty() {
        return tableRows.isEmpty();
    }

    /**
     * Shifts down the position of cached presenters placed after <code>position</code>
     * and removes the presenter at <code>position</code>.
     *
     * @param position the position of the removed item
     */
    void offsetPositionItemsForRemove(int position) {
        // Walks backwards so removing index i does not shift the elements still to be visited.
        // Example: removing position 1 with presenters at 0, 1 and 2 drops the one at 1, renumbers
        // 2 to 1 and leaves 0 untouched.
        for (int i = cachedPresenters.size() - 1; i >= 0; i--) {
            ItemPresenter presenter = (ItemPresenter) cachedPresenters.get(i);
            if (presenter == null) {
                continue;
            }
            int currentPosition = presenter.getPosition();
            if (currentPosition == position) {
                cachedPresenters.remove(i);
            } else if (currentPosition > position) {
                presenter.setPosition(--currentPosition);
            }
        }
    }

    @Override
    public void onDismiss(int position) {
        // setOnItemListener must have been called before a dismissal arrives, or this throws a
        // NullPointerException.
        onItemListener.onItemDelete(((ItemPresenter) cachedPresenters.get(position)).getSFormValue(), position);
    }

    @Override
    public void onItemDelete(SFormValue parentValue, int position) {
        actionsItemHelper.openActionView(((ItemPresenter) cachedPresenters.get(position)).getView(), position);
    }

    @Override
    public void onItemEdit(SFormValue parentValue, int position) {
        onItemListener.onItemEdit(parentValue, position);
    }

    /**
     * Removes an item from the data set at the specified position.
     *
     * @param position the item's position to delete.
     */
    public void removeItem(int position) {
        // Out-of-range positions, including any position on an empty list, are logged and ignored
        // without notifying.
        if (position < 0 || position >= getCount()) {
            Timber.e("Invalid position = " + position);
            return;
        }

        // The row is removed before the presenters are renumbered and observers are told last, so
        // they see data that is already shifted.
        tableRows.remove(position);
        offsetPositionItemsForRemove(position);

        notifyItemRemoved(position);
    }

    public void setItems(List tableValues) {
        // Presenters from the old data are dropped, and new ones build up again as getView runs.
        cachedPresenters.clear();
        // The caller's list is kept as it is, so a later removeItem also removes from it.
        tableRows = tableValues;
        for (Object row : tableValues) {
            ((STableInputValue.TableRow) row).getRow().setParentValue(getParentValue());
        }
        notifyDataSetChanged();
    }

    public void setOnItemListener(ItemPresenter.OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

}
