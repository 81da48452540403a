/*
 * Extends the list presenter for a gallery with a split detail pane, tracking which position the
 * pane shows. After a load with at least one item, the first item is opened automatically. Clicks
 * on the shown position are ignored. Deletes shift the tracked position so it keeps pointing at
 * the same item, and clearing resets it so the next load can open item 0 again.
 */
package com.solrafen.norranex.ui.view.advanced.list.presenter;

import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.ui.view.SViewFactory;
import com.solrafen.norranex.ui.view.advanced.list.view.AdvancedControlView;

import java.util.List;

public class GallerySplitScreenPresenter extends AdvancedListPresenterImpl {

    private int NO_POSITION = -1;
    private int selectedDetailViewPosition = NO_POSITION;
    public GallerySplitScreenPresenter(AdvancedControl control, DatasourceItem item, DataSourceDataProvider dataProvider, DataLoader dataLoader, NewNorranexRequestor requestor, DataSourceInteractor dataSourceInteractor, AdvancedControlView view, SViewFactory viewFactory) {
        super(control, item, dataProvider, dataLoader, requestor, dataSourceInteractor, view, viewFactory);
    }

    @Override
    public void clearItems() {
        super.clearItems();
        // The reset is needed because onItemsLoaded calls onItemClick(0), which does nothing while
        // position 0 is still recorded.
        selectedDetailViewPosition = NO_POSITION;
        getView().getDetailView().hideView();
    }

    @Override
    public void onItemsLoaded(List<DatasourceItem> added) {
        super.onItemsLoaded(added);
        // An empty result hides both the pane and its loading indicator, so no spinner is left
        // over a blank pane.
        if (getDataProvider().getCount() > 0) {
            getView().getDetailView().showView();
            onItemClick(0);
        } else {
            getView().getDetailView().hideView();
            getView().getDetailView().hideLoading();
        }
    }

    @Override
    public void onItemClick(int position) {
        // Repeated clicks on the shown item skip the base handling, so the detail is not reloaded.
        if (selectedDetailViewPosition != position) {
            selectedDetailViewPosition = position;
            super.onItemClick(position);
        }
    }

    @Override
    public void deleteItem(int position) {
        // Removing the shown row clears the selection, and removing an earlier row moves it up by
        // one. For example, shown 5 and deleting 2 gives 4. The tracking is updated before
        // super.deleteItem runs.
        if (selectedDetailViewPosition == position) {
            selectedDetailViewPosition = NO_POSITION;
        } else if (position < selectedDetailViewPosition) {
            selectedDetailViewPosition--;
        }
        super.deleteItem(position);
    }

}
