/*
 * Defines what an advanced list presenter can ask of its screen: toolbar mode and adapter setup,
 * loading and error display, detail and edit views, item-level change notifications, and the
 * outputs of sharing, such as showing a PDF, opening an email client with a report and
 * attachments, or offering share options.
 */
package com.solrafen.norranex.ui.view.advanced.list.view;

import com.solrafen.norranex.ui.view.SViewFactory;
import com.solrafen.norranex.ui.view.advanced.list.presenter.AdvancedListPresenter;
import com.solrafen.norranex.ui.view.advanced.list.presenter.CheckableDataProvider;

import java.io.File;
import java.util.List;

public interface AdvancedControlView {

    void setToolbarMode(int mode);

    void setPresenter(AdvancedListPresenter presenter);

    void initAdapter(CheckableDataProvider itemProvider, CellViewAdapter.EditPermissions editPermissions, SViewFactory viewFactory);

    ToolbarViewWrapper getToolbar();

    void showLoading();

    void showError(Throwable ex);

    void showDataLoadingError(Throwable ex);

    DetailView getDetailView();

    ItemEditView getEditView();

    void showItemLoadingIndicator();

    void hideItemLoadingIndicator();

    void hideLoading();

    void onCloseShare();

    void onItemRemoved(int position);

    void showPdf(File target);

    void showToast(String message);

    void openEmailClient(File report, List<String> attachmentPaths);

    void showShareDialog(CharSequence[] shareOptions);

    void onDataLoaded();

    void showMessage(String message);

    void onSearchStarted();

    /**
     * Notifies the view that itemCount rows starting at positionStart changed.
     */
    void itemRangeChanged(int positionStart, int itemCount);

    void itemChanged(int index);

    void dataInvalidated();
}
