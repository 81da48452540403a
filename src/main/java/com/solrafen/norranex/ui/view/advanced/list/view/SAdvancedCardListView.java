/*
 * Vertical advanced list that keeps its parent's layout but builds cells with a card-style holder
 * factory. That factory is made from this view's advanced control, the view factory and the
 * background provider.
 */
package com.solrafen.norranex.ui.view.advanced.list.view;

import android.content.Context;

import com.solrafen.norranex.ui.view.SViewFactory;

public class SAdvancedCardListView extends SAdvancedListView {

    public SAdvancedCardListView(Context context) {
        super(context);
    }

    @Override
    protected CellViewHolderFactory getCellViewHolderFactory(CellViewBackgroundProvider backgroundProvider, SViewFactory sViewFactory) {
        return new CardListCellViewHolderFactory(getAdvancedControl(), sViewFactory, backgroundProvider);
    }
}
