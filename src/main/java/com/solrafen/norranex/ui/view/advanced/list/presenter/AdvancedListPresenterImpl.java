/*
 * Presents a paged list of data source items for an advanced control and reacts to the view's
 * actions. loadData and search build a SelectDataQuery from the current value's search filter and
 * pass it to load. load resets the provider and fetches the first page through DataLoader,
 * onScrollChanged fetches further pages, and onItemsLoaded refreshes the view after each one. A
 * row click fills the item's relationships and shows it in the detail view. Checked rows drive
 * share mode, which has ShareListItemsInteractorImpl build a PDF to show or e-mail, or has it
 * sent. Loading work and share work live in two disposables, and onDestroy clears both before it
 * drops the view.
 */
package com.solrafen.norranex.ui.view.advanced.list.presenter;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.DataSourceInvalidateListener;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.entity.DsSearchFilter;
import com.solrafen.norranex.config.database.entity.value.DsAudioValue;
import com.solrafen.norranex.config.database.entity.value.DsValue;
import com.solrafen.norranex.config.database.entity.value.DsVideoValue;
import com.solrafen.norranex.config.database.query.SelectDataQuery;
import com.solrafen.norranex.config.values.SCanBeSearched;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.ui.view.SViewFactory;
import com.solrafen.norranex.ui.view.advanced.list.view.AdvancedControlView;
import com.solrafen.norranex.ui.view.advanced.list.view.ListEditPermissions;
import com.solrafen.norranex.utils.ServerSearchConditionsHelper;
import com.solrafen.norranex.utils.Utils;
import com.solrafen.norranex.utils.filter.QueryUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class AdvancedListPresenterImpl implements AdvancedListPresenter {
    /**
     * Holds page loads and item detail loads; unsubscribeLoading clears it on every accepted new
     * query and on destroy, which cancels both kinds.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Holds the share subscriptions; only onDestroy clears it, so a new query does not cancel a
     * share that is still running.
     */
    protected final CompositeDisposable interactorDisposable = new CompositeDisposable();
    private AdvancedControl control;
    private CheckManager checkManager;
    private DatasourceItem parentDatasourceItem;
    private DataSource dataSource;
    protected AdvancedControlView view;
    protected DataSourceInteractor dataSourceInteractor;
    private DataSourceDataProvider dataProvider;
    private DataLoader dataLoader;
    private NewNorranexRequestor requestor;
    /**
     * Current control value; its filter stored under the key "null" feeds createSelectQuery and
     * search, and loadData will not load while it is null.
     */
    private SValue value;

    /**
     * Order matters: the view receives the presenter first, then the check manager from
     * createCheckManager is handed to the provider before initAdapter, so the adapter starts with
     * it. The update and delete flags are evaluated once here, so later permission changes do not
     * reach the adapter. Because createCheckManager runs inside this constructor, a subclass
     * override runs before that subclass's own fields are set.
     */
    public AdvancedListPresenterImpl(AdvancedControl control, DatasourceItem parentDatasourceItem,
                                     DataSourceDataProvider dataProvider, DataLoader dataLoader, NewNorranexRequestor requestor,
                                     DataSourceInteractor dataSourceInteractor, AdvancedControlView view, SViewFactory viewFactory) {
        this.control = control;
        this.parentDatasourceItem = parentDatasourceItem;
        this.dataSource = GlobalApplication.getInstance().getAppConfig().getDataSourceById(control.getDataSourceId());
        this.view = view;
        this.dataSourceInteractor = dataSourceInteractor;
        this.dataProvider = dataProvider;
        this.dataLoader = dataLoader;
        this.requestor = requestor;
        view.setPresenter(this);
        this.checkManager = createCheckManager();
        this.dataProvider.setCheckManager(checkManager);
        view.initAdapter(dataProvider,
                new ListEditPermissions(isUserHasUpdatePermission(), isUserHasDeletePermission(), control.isAllowChangeToOwner(),
                        GlobalApplication.getInstance().getUserInfo().getID()), viewFactory);
    }

    // Collects non-empty video and audio paths of the items to attach them to the e-mail
    private List collectAttachesForEmail(Collection<DatasourceItem> items) {
        List attaches = new ArrayList();
        for (DatasourceItem item : items) {
            for (Map.Entry<String, DsValue> entry : item.getValues().entrySet()) {
                DsValue value = entry.getValue();
                String path;
                if ("video".equals(value.getType())) {
                    path = ((DsVideoValue) value).getValue();
                } else if ("audio".equals(value.getType())) {
                    path = ((DsAudioValue) value).getValue();
                } else {
                    continue;
                }
                if (StringUtils.isNotEmpty(path)) {
                    attaches.add(path);
                }
            }
        }
        return attaches;
    }

    /**
     * Keeps the provider's order and returns only the rows the check manager marks as checked; the
     * list is empty when nothing is checked.
     */
    private List getCheckedItems() {
        List<DatasourceItem> checkedItems = new ArrayList<>();
        List<DatasourceItem> allItems = this.dataProvider.getItems();
        for (DatasourceItem item : allItems) {
            if (this.checkManager.isItemChecked(item)) {
                checkedItems.add(item);
            }
        }
        return checkedItems;
    }

    /**
     * With no configured share options, only "email" is offered, so onShareClicked shares by
     * e-mail without a dialog; otherwise each configured option is copied in order.
     */
    private CharSequence[] getShareOptions() {
        if (this.control.getShareOptions().isEmpty()) {
            return new CharSequence[]{"email"};
        }
        CharSequence[] items = new CharSequence[this.control.getShareOptions().size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = (CharSequence) this.control.getShareOptions().get(i);
        }
        return items;
    }

    /**
     * False when there is no check manager; true when the checked count equals the row count, for
     * example 20 of 20, and also for 0 of 0.
     */
    private boolean isAllItemsChecked() {
        return checkManager != null && checkManager.getItemCheckedCount() == dataProvider.getCount();
    }

    private boolean isEmptyItemsChecked() {
        return checkManager == null || checkManager.getItemCheckedCount() <= 0;
    }

    private void onDataLoadingError(Throwable error) {
        Timber.e(error);
        this.view.showDataLoadingError(error);
    }

    private void unsubscribeLoading() {
        this.compositeDisposable.clear();
        Timber.v("Unsubscribed from loading subscription");
    }

    @Override
    public void addItem() {
        // The empty item gets this list's data source id and parent, so the edit view receives it
        // already linked to the same parent as the listed rows.
        DatasourceItem item = DatasourceItem.createEmpty();
        item.setDataSourceId(this.control.getDataSourceId());
        item.setParentItem(this.parentDatasourceItem);
        this.view.getEditView().add(item, this.parentDatasourceItem);
    }

    /**
     * Ignores position, and does nothing when there is no check manager; subclasses can override
     * it to change how a check is applied.
     */
    protected void checkItemInternal(DatasourceItem item, int position, boolean isChecked) {
        CheckManager checkManager = this.checkManager;
        if (checkManager != null) {
            checkManager.setItemChecked(item, isChecked);
        }
    }

    @Override
    public void clearItems() {
        this.dataProvider.clear();
        this.view.dataInvalidated();
    }

    public void clearSelection() {
        CheckManager checkManager = this.checkManager;
        if (checkManager != null) {
            checkManager.uncheckAllItems();
        }
    }

    protected CheckManager createCheckManager() {
        return new DatasourceMultipleItemCheckManager();
    }

    /**
     * Precondition: value is an SCanBeSearched that holds a filter under the key "null"; otherwise
     * the cast or the filter lookup throws. The request params and where items come from that
     * filter, and the query is marked not to select from cache.
     */
    protected SelectDataQuery createSelectQuery() {
        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(this.control.getDataSourceId());
        query.setSortOptions(this.control.getSortOptions());
        DsSearchFilter searchFilter = ((SCanBeSearched) getValue()).getDsSearchFilters().get("null");
        query.setRequestParams(searchFilter.getDsRequestParams());
        query.setWhereItems(searchFilter.getWhereItems());
        query.setParentDataSourceItem(this.parentDatasourceItem);
        query.setAllowSelectFromCache(false);
        return query;
    }

    @Override
    public void deleteItem(int position) {
        try {
            // The row leaves the provider and the view before the server call, so the list updates
            // at once; a failed or unsuccessful result only shows a toast, and the row is not put
            // back.
            DatasourceItem item = this.dataProvider.getItem(position);
            this.dataProvider.remove(item);
            this.view.onItemRemoved(position);
            // This subscription joins neither composite, so it can complete after onDestroy has
            // set view to null, which the callbacks check for.
            this.dataSourceInteractor.removeItem(item)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                                boolean deleted = result.isSuccess();
                                if (!deleted && view != null) {
                                    view.showToast("Delete item failed");
                                }
                            },
                            e -> {
                                if (view != null) {
                                    view.showToast("Delete item failed");
                                }
                            });
        } catch (Exception e) {
            // Any exception thrown while the call is being set up, for example from getItem, is
            // only logged.
            Timber.e(e);
        }
    }

    @Override
    public void editItem(int position) {
        DatasourceItem item = this.dataProvider.getItem(position);
        this.view.getEditView().edit(item, this.parentDatasourceItem);
    }

    @Override
    public void enableShareMode() {
        // Share mode uses toolbar mode 1; onCloseShare clears the selection and returns to mode 0.
        this.view.setToolbarMode(1);
        this.view.dataInvalidated();
    }

    protected CheckManager getCheckManager() {
        return this.checkManager;
    }

    protected AdvancedControl getControl() {
        return this.control;
    }

    public DataSourceDataProvider getDataProvider() {
        return dataProvider;
    }

    protected NewNorranexRequestor getRequestor() {
        return this.requestor;
    }

    @Override
    public SValue getValue() {
        return this.value;
    }

    protected AdvancedControlView getView() {
        return this.view;
    }

    protected boolean hasMoreData() {
        return this.dataLoader.hasMoreData();
    }

    @Override
    public boolean isUserHasDeletePermission() {
        // A missing delete list means no permission; when no user is logged in, the type
        // "anonymous" is looked up instead.
        if (this.control.getDeletePermissions() == null) {
            return false;
        }
        UserLoginInfo info = GlobalApplication.getInstance().getUserInfo();
        return this.control.getDeletePermissions().contains(info != null ? info.getUserType() : "anonymous");
    }

    @Override
    public boolean isUserHasUpdatePermission() {
        // Same rule as the delete check, applied to the update list.
        if (this.control.getUpdatePermissions() == null) {
            return false;
        }
        UserLoginInfo info = GlobalApplication.getInstance().getUserInfo();
        return this.control.getUpdatePermissions().contains(info != null ? info.getUserType() : "anonymous");
    }

    /**
     * Acts only when changeQuery reports the query as accepted. It then cancels pending loads,
     * clears the selection and rows, shows the spinner and fetches the first page. When
     * changeQuery returns false, nothing is cleared or fetched.
     */
    protected void load(SelectDataQuery query) {
        if (this.dataLoader.changeQuery(query)) {
            unsubscribeLoading();
            clearSelection();
            this.dataProvider.clear();
            this.view.showLoading();
            loadMore(new DisposableSingleObserver<List>() {
                @Override
                public void onError(Throwable e) {
                    view.hideLoading();
                    onDataLoadingError(e);
                }

                @Override
                public void onSuccess(List items) {
                    view.hideLoading();
                    onItemsLoaded(items);
                }
            });
        }
    }

    @Override
    public void loadData() {
        // Does nothing once onDestroy has set view to null.
        if (this.view != null) {
            // If the value is missing or ServerSearchConditionsHelper reports the filters as not
            // ready, the list is emptied instead of loaded.
            if (getValue() == null || !ServerSearchConditionsHelper.isFilterReady(((SCanBeSearched) getValue()).getDsSearchFilters())) {
                Timber.d("search filter is not ready");
                clearItems();
                return;
            }
            load(createSelectQuery());
        }
    }

    /**
     * The subscription joins compositeDisposable, so a later accepted load or onDestroy cancels a
     * page that is still in flight.
     */
    protected void loadMore(DisposableSingleObserver callBack) {
        compositeDisposable.add(dataLoader.getSingleData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(callBack));
    }

    @Override
    public final void onAttachedToWindow() {
    }

    @Override
    public void onCloseShare() {
        clearSelection();
        this.view.setToolbarMode(0);
        this.view.dataInvalidated();
    }

    @Override
    public void onDataSourceInvalidated(int dataSourceId, DataSourceInvalidateListener.Reason reason, List relatedItems) {
        // Reloads only for this list's own data source, and skips RECORD_DELETED because
        // deleteItem already drops the row itself. The reload still goes through load, so it takes
        // effect only when changeQuery accepts the rebuilt query.
        if (this.dataSource != null
                && this.dataSource.getId() == dataSourceId
                && reason != DataSourceInvalidateListener.Reason.RECORD_DELETED) {
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        // Both composites are cleared before view is nulled, so their callbacks cannot reach the
        // view after this point.
        this.interactorDisposable.clear();
        unsubscribeLoading();
        this.dataProvider.unregisterAll();
        this.dataProvider.clear();
        this.view = null;
    }

    @Override
    public final void onDetachedFromWindow() {
    }

    @Override
    public void onItemCheck(int position, boolean isChecked) {
        DatasourceItem item = this.dataProvider.getItem(position);
        checkItemInternal(item, position, isChecked);
        this.view.itemChanged(position);
    }

    @Override
    public void onItemClick(int position) {
        onItemLoad(this.dataProvider.getItem(position));
    }

    /**
     * Shows the detail view's loading state, fills the item's relationships on an io thread, then
     * shows the filled item next to the original; an error only hides the spinner. Because it
     * joins compositeDisposable, an accepted new query cancels a pending detail load.
     */
    protected void onItemLoad(DatasourceItem item) {
        Timber.d("onItemLoaded");
        this.view.getDetailView().showLoading();
        Disposable d = this.dataLoader.fillItemFromRelationship(item, this.dataSource)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(fillDatasourceItem -> {
                    Timber.d("onPostExecute");
                    this.view.getDetailView().hideLoading();
                    this.view.getDetailView().show(fillDatasourceItem, item);
                }, e -> {
                    Timber.e(e);
                    this.view.getDetailView().hideLoading();
                });
        compositeDisposable.add(d);
    }

    /**
     * Runs on the main thread after each page, whether it came from load or onScrollChanged; a
     * null list takes the full invalidate branch, and onDataLoaded follows in both cases.
     */
    public void onItemsLoaded(List<DatasourceItem> list) {
        // The provider already holds the new page when this runs. First page: 20 rows into an
        // empty provider gives count 20 == size 20, so the whole list is invalidated. Next page:
        // count 40, size 20 calls itemRangeChanged(20, 20).
        if (list != null && this.dataProvider.getCount() != list.size()) {
            this.view.itemRangeChanged(this.dataProvider.getCount() - list.size(), list.size());
        } else {
            this.view.dataInvalidated();
        }
        this.view.onDataLoaded();
    }

    @Override
    public void onScrollChanged(int firstVisibleItemIndex, int lastVisibleItemIndex) {
        // A page is fetched when the last visible index is the provider's last row, for example 19
        // with 20 rows, and the loader reports more data.
        if (lastVisibleItemIndex == this.dataProvider.getCount() - 1 && hasMoreData()) {
            this.view.showItemLoadingIndicator();
            loadMore(new DisposableSingleObserver<List>() {
                @Override
                public void onError(Throwable e) {
                    view.hideItemLoadingIndicator();
                    onDataLoadingError(e);
                }

                @Override
                public void onSuccess(List items) {
                    view.hideItemLoadingIndicator();
                    onItemsLoaded(items);
                }
            });
        }
    }

    @Override
    public void onShareClicked() {
        // The checks run in order: nothing checked shows a toast, then no connection shows a
        // message, and only after both pass are the options used; a single option is shared
        // directly.
        if (isEmptyItemsChecked()) {
            this.view.showToast(Utils.getLocalString("noneSelectedMessage", "None selected"));
        } else if (!Utils.isConnected()) {
            this.view.showMessage(Utils.getLocalString("noInternetConnection", "No internet connection"));
        } else {
            CharSequence[] options = getShareOptions();
            if (options.length == 1) {
                share(options[0].toString());
            } else {
                this.view.showShareDialog(options);
            }
        }
    }

    @Override
    public void search(String value) {
        this.view.onSearchStarted();
        SelectDataQuery query = createSelectQuery();
        query = QueryUtils.getSimpleSearchQuery(this.control, value, query,
                ((SCanBeSearched) this.value).getDsSearchFilters().get("null"));
        query.setParentDataSourceItem(this.parentDatasourceItem);
        load(query);
    }

    @Override
    public void selectAll(boolean isSelected) {
        // Selecting all checks every row currently in the provider; in both cases the whole list
        // is then redrawn.
        if (isSelected) {
            this.checkManager.setCheckedItems(this.dataProvider.getItems());
        } else {
            clearSelection();
        }
        this.view.dataInvalidated();
    }

    @Override
    public void setValue(SValue value) {
        this.value = value;
    }

    @Override
    public void share(String type) {
        // The checked items are captured before the view leaves share mode, so the PDF uses the
        // selection as it stood when share was chosen.
        List<DatasourceItem> checkedItems = getCheckedItems();
        this.view.onCloseShare();
        ShareListItemsInteractorImpl shareInteractor = new ShareListItemsInteractorImpl(this.control);
        getView().showLoading();
        // Email format 0 builds the PDF here; for the "email" type it opens an e-mail client with
        // the file plus the items' audio and video paths, and for other types it shows the PDF.
        // Any other format has the interactor send the PDF, then shows the control's success
        // message.
        if (this.control.getEmailFormat() == 0) {
            interactorDisposable.add(shareInteractor.makePdf(checkedItems, this.dataSource, this.requestor)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(file -> {
                                view.hideLoading();
                                if ("email".equals(type)) {
                                    List attaches = collectAttachesForEmail(checkedItems);
                                    view.openEmailClient(file, attaches);
                                } else {
                                    view.showPdf(file);
                                }
                            },
                            e -> {
                                Timber.e(e);
                                view.hideLoading();
                                view.showError(e);
                            }));

        } else {
            interactorDisposable.add(shareInteractor.sendPdf(checkedItems, this.dataSource, this.requestor)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(() -> {
                                view.hideLoading();
                                view.showMessage(control.getEmailSuccessMessage());
                            },
                            e -> {
                                Timber.e(e);
                                view.hideLoading();
                                view.showError(e);
                            }));
        }
    }

    @Override
    public void syncSelectAllButtonState() {
        // Sets toolbar mode 3 when every row is checked, otherwise mode 4.
        int mode = isAllItemsChecked() ? 3 : 4;
        this.view.setToolbarMode(mode);
    }
}
