/*
 * An abstract, configurable list control built on a FrameLayout. It acts as the view for an
 * AdvancedListPresenter: toolbar buttons and cell events go to the presenter, and the presenter
 * calls back to show loading, errors, dialogs and adapter changes. `init` must run after
 * construction and `setPresenter` before the view is attached, because attach, refresh and most
 * toolbar actions call the presenter without a null check. Subclasses supply the scrolling
 * subview. Scroll position is saved as a ListState and restored through a queue of actions that
 * runs on the next `onDataLoaded`.
 */
package com.solrafen.norranex.ui.view.advanced.list.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.controls.AdvancedGalleryControl;
import com.solrafen.norranex.config.controls.ControlType;
import com.solrafen.norranex.config.controls.ShoppingCart;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.DataSourceInvalidateListener;
import com.solrafen.norranex.config.database.DataSourceManager;
import com.solrafen.norranex.config.themes.AppTheme;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.AsyncHandler;
import com.solrafen.norranex.interfaces.HasSerializableState;
import com.solrafen.norranex.interfaces.InvalidateListener;
import com.solrafen.norranex.interfaces.Refreshable;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.interfaces.ViewLifecycleListener;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.network.OAuthHelper;
import com.solrafen.norranex.network.exceptions.AuthenticationTokenExpiredException;
import com.solrafen.norranex.network.exceptions.NorranexApiException;
import com.solrafen.norranex.ui.NorranexContext;
import com.solrafen.norranex.ui.fragments.AdvancedSearchFragment;
import com.solrafen.norranex.ui.fragments.SortFragment;
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.Executor;
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.SButtonActionFactory;
import com.solrafen.norranex.ui.view.SBundle;
import com.solrafen.norranex.ui.view.SCanBeCleared;
import com.solrafen.norranex.ui.view.SSearchable;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.ui.view.SViewFactory;
import com.solrafen.norranex.ui.view.WaitActivityResult;
import com.solrafen.norranex.ui.view.advanced.AdvancedControlHelper;
import com.solrafen.norranex.ui.view.advanced.list.presenter.AdvancedListPresenter;
import com.solrafen.norranex.ui.view.advanced.list.presenter.CheckableDataProvider;
import com.solrafen.norranex.utils.ColorUtils;
import com.solrafen.norranex.utils.FileUtils;
import com.solrafen.norranex.utils.StylingUtils;
import com.solrafen.norranex.utils.UserLoginInfoUtils;
import com.solrafen.norranex.utils.Utils;
import com.solrafen.norranex.utils.ViewUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Subclasses provide the subview through `inflateSubView` and `getSubView`. This class wires that
 * subview to a CellViewAdapterImpl, a toolbar, an empty view, a progress overlay and data-source
 * invalidation callbacks.
 */
public abstract class SBaseListView extends FrameLayout implements CellViewAdapter.Listener, ViewLifecycleListener, Refreshable, WaitActivityResult, InvalidateListener, SView, HasSerializableState, IAdvancedListSubView.ScrollChangedListener, DataSourceInvalidateListener, SCanBeCleared, AdvancedControlView, ToolbarView.ActionListener, ToolbarView.StateCallback, SSearchable {

    /**
     * Control configuration set in `init`; nearly every method reads it, so nothing here works
     * before `init`.
     */
    private AdvancedControl advancedControl;
    /**
     * Created in `init` and handed to button actions; `onDestroyView` destroys it and sets it to
     * null.
     */
    private NewNorranexRequestor requestor;
    /**
     * Progress overlay added last in `init`, so it covers the list when visible; `showOverlay` and
     * `hideOverlay` only toggle its visibility.
     */
    private FrameLayout overlay;
    /**
     * Assigned through `setPresenter`; lifecycle callbacks, toolbar actions and the select-all
     * observer dereference it directly.
     */
    private AdvancedListPresenter presenter;
    private DetailView detailView;
    private ItemEditView itemEditView;
    /**
     * Looked up by the control's data source id in `init`; the permission helpers check it for
     * null before using it.
     */
    private DataSource dataSource;
    protected String controlId;
    /**
     * Last value passed to `setValue`, returned unchanged by `getValue`.
     */
    private SValue value;

    /**
     * Pixel offset inside the first visible child, as last reported by `scrollChanged`; `getState`
     * stores it in ListState.
     */
    private int scrollCoordinateInFirstView;

    /**
     * Assigned inside `getToolbarLayout`, either as a real ToolbarView or as a NoToolbarView, so
     * later calls such as `toolbarUpdate` and `setMode` need no null check.
     */
    protected ToolbarViewWrapper toolbarView;
    /**
     * Lives inside the overlay, so it can only be seen while the overlay itself is visible.
     */
    private ProgressBar refreshProgressBar;

    /**
     * Must create the subview inside `parent`; `init` calls it and then uses `getSubView` right
     * away.
     */
    protected abstract void inflateSubView(LayoutInflater inflater, ViewGroup parent);

    /**
     * Several helpers allow a null result, but `init` calls the result without a check, so it must
     * be non-null once `inflateSubView` has run.
     */
    protected abstract IAdvancedListSubView getSubView();

    /**
     * Actions that need loaded data, such as restoring scroll. `onDataLoaded` posts each one once
     * and then empties the list.
     */
    private List<Runnable> afterDataLoaded = new ArrayList<>();

    /**
     * Parent that is told when this list becomes invalid; when it is null,
     * `notifyInvalidated(Object)` refreshes the list itself.
     */
    private InvalidateListener invalidateListener;

    /**
     * Starts as the DUMMY listener, but `onDestroyView` sets it to null, which is why
     * `notifyValueChanged` checks for null.
     */
    private SViewListener sViewListener = SViewListener.DUMMY;

    /**
     * Told when a search starts, with the control id and the search text.
     */
    public interface SearchListener {
        void onSearchStarted(String controlId, String searchString);
    }

    @Nullable
    private SearchListener searchListener;
    /**
     * Bound to the Looper of the thread that builds the view. `onDataSourceInvalidated` posts
     * through it, and `onDestroyView` clears anything still pending.
     */
    private final Handler handler = new Handler();

    /**
     * Registered only while share mode is active (`onShare` to `onCloseShare`). It keeps the
     * select-all button in step with the adapter whenever the whole data set or a range of items
     * changes.
     */
    final RecyclerView.AdapterDataObserver selectAllObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            presenter.syncSelectAllButtonState();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            presenter.syncSelectAllButtonState();
        }
    };

    /**
     * Only builds an empty FrameLayout; `init` must follow before the view is used.
     */
    public SBaseListView(Context context) {
        super(context);
    }

    /**
     * Builds the hierarchy: a vertical LinearLayout holding the toolbar and then the content
     * frame, with the overlay stacked above both. It also resolves the data source and control id
     * that later calls depend on.
     */
    public void init(AdvancedControl advancedControl, DetailView detailView, ItemEditView itemEditView) {
        this.advancedControl = advancedControl;
        this.detailView = detailView;
        this.itemEditView = itemEditView;

        Config appConfig = GlobalApplication.getInstance().getAppConfig();
        dataSource = appConfig.getDataSourceById(advancedControl.getDataSourceId());
        controlId = advancedControl.getControlId();

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // This local variable hides the field of the same name; the field is assigned as a side
        // effect of `getToolbarLayout`.
        View toolbarView = getToolbarLayout(inflater);
        linearLayout.addView(toolbarView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        FrameLayout contentFrame = new FrameLayout(getContext());
        // The empty view is added to the frame before the subview is inflated, so the subview is
        // drawn above it.
        View emptyView = getEmptyView(inflater);
        contentFrame.addView(emptyView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        inflateSubView(inflater, contentFrame);
        // The subview is initialised before it receives the empty view and this scroll listener.
        getSubView().init();
        getSubView().setEmptyView(emptyView);
        getSubView().setScrollChangedListener(this);

        linearLayout.addView(contentFrame, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(linearLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Added after the content so that, when visible, it sits on top and covers the list.
        overlay = inflateOverlay(inflater);
        refreshProgressBar = overlay.findViewById(R.id.refresh_progress_bar);
        this.addView(overlay, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        requestor = new NewNorranexRequestor();

        // The container takes focus before its children, so focus does not jump into a cell when
        // the list appears.
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
    }

    /**
     * Gallery controls draw cells with no background; every other control uses the themed default
     * background.
     */
    protected CellViewBackgroundProvider getCellViewBackgroundProvider() {
        if (advancedControl instanceof AdvancedGalleryControl) {
            return new CellViewNoBackgroundProvider();
        } else {
            return new DefaultCellViewBackgroundProvider(NorranexApplication.getAppTheme());
        }
    }


    /**
     * Subclasses can override this to use another holder factory; the default passes the control,
     * view factory and background provider to CustomCellViewHolderFactory.
     */
    protected CellViewHolderFactory getCellViewHolderFactory(CellViewBackgroundProvider backgroundProvider, final SViewFactory sViewFactory) {
        return new CustomCellViewHolderFactory(getAdvancedControl(), sViewFactory, backgroundProvider);
    }

    protected NewNorranexRequestor getRequestor() {
        return this.requestor;
    }

    /**
     * Hides the header panel only for FRAME gallery controls whose configuration turns it off;
     * every other control shows it. The inflated layout is returned and added to the hierarchy in
     * both cases.
     */
    protected View getToolbarLayout(LayoutInflater inflater) {
        final boolean showHeaderPanel;
        if (ControlType.FRAME.equals(advancedControl.getControlType()) && advancedControl instanceof AdvancedGalleryControl) {
            showHeaderPanel = ((AdvancedGalleryControl) advancedControl).isShowHeaderPanel();
        } else {
            showHeaderPanel = true;
        }
        final LinearLayout toolbarLayout = (LinearLayout) inflater.inflate(R.layout.list_toolbar, null, false);

        if (showHeaderPanel) {
            // Advanced search requires both a searchable control and the button flag. Sort
            // requires a sortable control whose server sort options are not always applied.
            toolbarView = new ToolbarView(toolbarLayout, this, this, advancedControl.isShowRefreshButton(),
                    advancedControl.isShowSimpleSearch(), AdvancedControlHelper.isSearchable(advancedControl) && advancedControl.isShowAdvancedSearchButton(),
                    AdvancedControlHelper.isSortable(advancedControl) && !advancedControl.isAlwaysApplyServerSortOptions(),
                    getShareButtonCustomTitle(), advancedControl.getControlId());
        } else {
            toolbarView = new NoToolbarView();
        }

        return toolbarLayout;
    }

    /**
     * Text size is a pixel value resolved from the configured initial text size, and the minimum
     * height equals that size. The background follows the control type: transparent for galleries,
     * the alternate list colour for shopping carts, the normal list colour otherwise. The view
     * starts hidden.
     */
    protected View getEmptyView(LayoutInflater inflater) {
        final Config appConfig = GlobalApplication.getInstance().getAppConfig();
        final AppTheme appTheme = NorranexApplication.getAppTheme();
        final float textSize = ((NorranexContext) getContext()).getNorranexResources().getFontSize(appConfig.getInitTextSize());

        final TextView emptyView = (TextView) inflater.inflate(R.layout.advanced_list_empty_view, null, false);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        emptyView.setMinHeight((int) textSize);
        emptyView.setText(advancedControl.getEmptyDataMessage());
        emptyView.setTextColor(appTheme.getListHeaderColor());
        emptyView.setTypeface(StylingUtils.getTypeFaceOneOf(appTheme.getGlobalFont(), "Verdana"));
        if (advancedControl instanceof AdvancedGalleryControl) {
            emptyView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            emptyView.setBackgroundColor(advancedControl instanceof ShoppingCart ? appTheme.getListAltBackgroundColor() : appTheme.getListBackgroundColor());
        }
        emptyView.setVisibility(View.GONE);
        return emptyView;
    }

    /**
     * Inflated with this view as the parent so layout params resolve, but not attached; `init`
     * adds it. The background is the theme background colour with its alpha adjusted by 0.33, so
     * the list shows through while loading.
     */
    protected FrameLayout inflateOverlay(LayoutInflater layoutInflater) {
        FrameLayout overlay = (FrameLayout) layoutInflater.inflate(R.layout.progress_overlay, this, false);
        overlay.setFocusableInTouchMode(true);
        overlay.setFocusable(false);
        overlay.setBackgroundColor(ColorUtils.adjustAlpha(NorranexApplication.getAppTheme().getBackgroundColor(), 0.33f));
        overlay.setVisibility(View.GONE);
        return overlay;
    }


    @Override
    public void clear() {
        presenter.clearItems();
    }

    @Override
    public void dataInvalidated() {
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Returns null when there is no subview or when the subview's adapter cannot be cast, in which
     * case the exception is logged. Methods such as `itemChanged`, `onDone` and `onShare` call the
     * result directly, so they assume `initAdapter` has already installed an adapter.
     */
    public CellViewAdapterImpl getAdapter() {
        try {
            return getSubView() != null ? (CellViewAdapterImpl) getSubView().getCellViewAdapter() : null;
        } catch (Exception e) {
            Timber.e(e.getMessage());
        }
        return null;
    }

    @Override
    public ToolbarViewWrapper getToolbar() {
        return toolbarView;
    }

    @Override
    public void hideItemLoadingIndicator() {
        getAdapter().removeProgressView();
    }

    @Override
    public void hideLoading() {
        hideOverlay();
    }

    public void hideOverlay() {
        overlay.setVisibility(GONE);
    }

    /**
     * Called by the presenter to build the adapter. The adapter reports invalidations back to
     * `invalidated` here, and `setAdapter` makes this view its cell event listener.
     */
    @Override
    public void initAdapter(CheckableDataProvider dataProvider, CellViewAdapter.EditPermissions editPermissions, SViewFactory sViewFactory) {
        CellViewBackgroundProvider backgroundProvider = getCellViewBackgroundProvider();
        CellViewHolderFactory cellViewHolderFactory = getCellViewHolderFactory(backgroundProvider, sViewFactory);
        CellViewAdapterImpl impl = new CellViewAdapterImpl(getContext(), cellViewHolderFactory, dataProvider);
        impl.setInvalidateListener(this);
        impl.setEditPermissions(editPermissions);
        setAdapter(impl);
    }

    /**
     * Adapter invalidations pass to the parent listener, or trigger a reload when there is no
     * parent.
     */
    @Override
    public void invalidated(Object source) {
        notifyInvalidated(source);
    }

    /**
     * Add is shown only when there is a data source, the current user type has add permission, the
     * data source has an add command, and its type is not FAVORITES.
     */
    @Override
    public boolean isShowAdd() {
        if (dataSource != null) {
            return (isUserHasAddPermission() && dataSource.getDataSourceActionsProvider().isHasAddCommand()) & dataSource.getType() != DataSource.Type.FAVORITES;
        } else {
            return false;
        }
    }

    /**
     * Edit needs at least one item and either update or delete allowed. The data source check
     * comes first because `isShowUpdate` and `isShowDelete` dereference it.
     */
    @Override
    public boolean isShowEdit() {
        return dataSource != null && getAdapter() != null && getAdapter().getItemCount() > 0 && (isShowUpdate() || isShowDelete());
    }

    @Override
    public boolean isShowSelectAll() {
        return getAdapter() != null && getAdapter().getItemCount() > 0;
    }

    @Override
    public boolean isShowShare() {
        // The configured share flag wins over everything else; after that, sharing needs a data
        // source and at least one item.
        if (!advancedControl.isShowShareButton()) {
            return false;
        }
        return dataSource != null && getAdapter() != null && getAdapter().getItemCount() > 0;
    }

    /**
     * Compares the user type against the control's add permission list, using "anonymous" when no
     * one is logged in. Example: a list of ["admin"] with no login gives "anonymous", which is not
     * in the list, so the result is false. A missing list also gives false.
     */
    public boolean isUserHasAddPermission() {
        if (advancedControl.getAddPermissions() == null) {
            return false;
        }
        UserLoginInfo userInfo = GlobalApplication.getInstance().getUserInfo();
        String userType = userInfo != null ? userInfo.getUserType() : "anonymous";
        return advancedControl.getAddPermissions().contains(userType);
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void itemChanged(int position) {
        getAdapter().notifyItemChanged(position);
    }

    @Override
    public void itemRangeChanged(int fromPosition, int countItems) {
        getAdapter().notifyItemRangeChanged(fromPosition, countItems);
    }

    /**
     * Ignores state that is not a ListState. Restoring is queued until the next `onDataLoaded`,
     * because the positions do not exist before the data is loaded. A negative position means
     * nothing is queued.
     */
    @Override
    public void loadState(Serializable state) {
        if (state instanceof ListState) {
            final ListState listState = (ListState) state;
            final int firstVisiblePosition = listState.firstVisiblePosition;
            final int scrollCoordinateInFirstView = listState.scrollCoordinateInFirstView;
            if (firstVisiblePosition >= 0) {
                afterDataLoaded.add(() -> restoreScroll(firstVisiblePosition, scrollCoordinateInFirstView));
            }
        }
    }

    /**
     * True only for FRAME controls whose subview can expand. After data loads or fails, such lists
     * call `requestLayout` so the parent can resize around the new content.
     */
    public boolean needAdjustHeight() {
        return advancedControl.getControlType() == ControlType.FRAME && getSubView() != null && getSubView().canExpand();
    }

    /**
     * Reads the field into a local first, because `onDestroyView` may have set it to null.
     * `wantReceive` decides whether the event is delivered.
     */
    protected void notifyValueChanged(SValue value) {
        SViewListener sViewListener = this.sViewListener;
        if (sViewListener != null && sViewListener.wantReceive()) {
            sViewListener.onValueChanged(value);
        }
    }

    @Override
    public boolean onActivityResult(SBundle bundle) {
        return false;
    }

    @Override
    public void onAdd() {
        presenter.addItem();
    }

    /**
     * Requires the context to be an Activity. The fragment gets this view as its Refreshable and
     * finds the control through the "guid" argument.
     */
    @Override
    public void onAdvancedSearch() {
        final FragmentTransaction transaction = ((Activity) getContext()).getFragmentManager().beginTransaction();
        AdvancedSearchFragment newFragment = new AdvancedSearchFragment();
        newFragment.setRefreshable(this);
        final Bundle arguments = new Bundle();
        arguments.putString("guid", advancedControl.getControlId());
        newFragment.setArguments(arguments);
        newFragment.show(transaction, "dialog");
    }

    /**
     * Listens for changes to this control's data source only while attached. The presenter must
     * already be set, because it is called here without a check.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DataSourceManager.getInstance().registerInvalidateListener(this, advancedControl.getDataSourceId());
        presenter.onAttachedToWindow();
    }

    @Override
    public void onCancel() {
        onCloseShare();
    }

    /**
     * Reverses `onShare`: removes the select-all observer, returns cells to the plain state, and
     * lets the presenter leave share mode.
     */
    @Override
    public void onCloseShare() {
        unregisterSelectAllObserver();
        getAdapter().setCellViewState(CellViewState.NONE);
        presenter.onCloseShare();
    }

    /**
     * Each queued action is posted to this view's message queue rather than run inline, and
     * removed through the iterator so it runs exactly once. For example, a scroll restore from
     * `loadState` happens after the toolbar update.
     */
    @Override
    public void onDataLoaded() {
        toolbarView.toolbarUpdate();
        for (final Iterator<Runnable> it = afterDataLoaded.iterator(); it.hasNext(); ) {
            post(it.next());
            it.remove();
        }
        if (needAdjustHeight()) {
            requestLayout();
        }
    }

    /**
     * Invalidations may arrive on any thread, so the presenter call is posted through the handler.
     * The changed-fields map is not passed on.
     */
    @Override
    public void onDataSourceInvalidated(int dataSourceId, Reason reason, List affectedPrimaryKeys, Map changedFields) {
        handler.post(() -> presenter.onDataSourceInvalidated(dataSourceId, reason, affectedPrimaryKeys));
    }

    /**
     * Final teardown. It stops invalidation callbacks, drops pending handler work, clears
     * listeners, destroys the presenter, and detaches the adapter's listener through
     * `setAdapter(null)`. The view must not be reused afterwards because `requestor` becomes null.
     */
    @Override
    public void onDestroyView() {
        DataSourceManager.getInstance().unregisterInvalidateListener(this, advancedControl.getDataSourceId());
        handler.removeCallbacksAndMessages(null);
        this.searchListener = null;
        this.sViewListener = null;
        this.invalidateListener = null;
        presenter.onDestroy();
        setAdapter(null);
        if (this.requestor != null) {
            this.requestor.destroy();
            this.requestor = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters here as well as in `onDestroyView`, so a view that is detached but not
        // destroyed stops receiving data-source invalidations.
        presenter.onDetachedFromWindow();
        DataSourceManager.getInstance().unregisterInvalidateListener(this, advancedControl.getDataSourceId());
    }

    /**
     * Leaves edit mode: the toolbar goes back to mode 0 and every cell is rebound in the plain
     * state.
     */
    @Override
    public void onDone() {
        toolbarView.setMode(0);
        getAdapter().setCellViewState(CellViewState.NONE);
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Chooses the cell state from the two permissions. For example, update allowed and delete not
     * gives EDIT; both allowed gives EDIT_AND_DELETE; neither keeps NONE. The toolbar is switched
     * to mode 2 and every cell is rebound.
     */
    @Override
    public void onEdit() {
        final boolean isHasEdit = isShowUpdate();
        final boolean isHasRemove = isShowDelete();

        CellViewState cellViewState = CellViewState.NONE;

        if (isHasEdit && isHasRemove) {
            cellViewState = CellViewState.EDIT_AND_DELETE;
        } else if (isHasEdit) {
            cellViewState = CellViewState.EDIT;
        } else if (isHasRemove) {
            cellViewState = CellViewState.DELETE;
        }

        getAdapter().setCellViewState(cellViewState);
        toolbarView.setMode(2);
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onItemCheck(int itemIndex, boolean isChecked) {
        presenter.onItemCheck(itemIndex, isChecked);
    }

    @Override
    public void onItemClick(int position) {
        Timber.d("otItemClick");
        presenter.onItemClick(position);
    }

    @Override
    public void onItemDelete(int position) {
        presenter.deleteItem(position);
    }

    @Override
    public void onItemEdit(int position) {
        presenter.editItem(position);
    }

    /**
     * When the last item is removed, the toolbar is reset to mode 0 instead of being refreshed,
     * because the edit, share and select-all buttons now have nothing to act on.
     */
    @Override
    public void onItemRemoved(int position) {
        getAdapter().notifyItemRemoved(position);
        if (getAdapter().getItemCount() > 0) {
            toolbarView.toolbarUpdate();
        } else {
            toolbarView.setMode(0);
        }
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * Builds the action for a button inside a cell from the control's cell button configuration,
     * keyed by the cell position as a string. Nothing happens when no action matches.
     */
    @Override
    public void onSButtonClicked(int position, final SFormValue formValue, final SView sView) {
        final Executor clickAction = new SButtonActionFactory()
                .setRequestor(requestor)
                .setButtons(advancedControl.getCellControls())
                .setFormValue(formValue)
                .setKey(Integer.toString(position))
                .setParentView(this)
                .setParentController(this)
                .getListener(sView);

        if (clickAction != null) {
            clickAction.execute();
        }
    }

    /**
     * The toolbar gives no query at this point, so an empty search string is reported.
     */
    @Override
    public void onSearchStarted() {
        if (searchListener != null) {
            searchListener.onSearchStarted(controlId, "");
        }
    }

    @Override
    public void onSelectAll(boolean isChecked) {
        selectAll(isChecked);
    }

    @Override
    public void onSend() {
        presenter.onShareClicked();
    }

    /**
     * Enters share mode: the presenter is told first, then the select-all observer is registered,
     * then cells are redrawn with selection checkboxes.
     */
    @Override
    public void onShare() {
        presenter.enableShareMode();
        registerSelectAllObserver();
        getAdapter().setCellViewState(CellViewState.SELECTION);
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onSimpleSearch(String searchQuery) {
        presenter.search(searchQuery);
    }

    /**
     * Same fragment pattern as advanced search, but the control id is passed under the
     * "advancedListId" key.
     */
    @Override
    public void onSort() {
        final FragmentTransaction transaction = ((Activity) getContext()).getFragmentManager().beginTransaction();
        SortFragment newFragment = new SortFragment();
        newFragment.setRefreshable(this);
        final Bundle arguments = new Bundle();
        arguments.putString("advancedListId", advancedControl.getControlId());
        newFragment.setArguments(arguments);
        newFragment.show(transaction, "dialog");
    }

    //This method is used to set up misc. info for use by intent activity

    @Override
    public void openEmailClient(File reportFile, List<String> attachmentPaths) {

        // User tags are replaced in the recipient address and the message body; the subject is
        // used as configured.
        final UserLoginInfo userLoginInfo = GlobalApplication.getInstance().getUserInfo();
        final String destinationEmail = UserLoginInfoUtils.replaceUserTags(advancedControl.getEmailAddress(), userLoginInfo);
        final String subject = advancedControl.getSubject();
        final String message = UserLoginInfoUtils.replaceUserTags(advancedControl.getMessage(), userLoginInfo);
        // The report is renamed to the configured file name before it is attached; if renaming
        // fails, the original file is used.
        final File file = renameReportFile(reportFile, advancedControl.getReportFileName());

        final ArrayList<Uri> attachmentUris = Lists.newArrayList(FluentIterable.from(attachmentPaths).transform(new Function<String, Uri>() {
            @Override
            public Uri apply(String item) {
                Uri uri = Uri.parse(item);
                String scheme = uri.getScheme();
                if (StringUtils.isEmpty(scheme) || "file".equals(scheme)) {
                    uri = StringUtils.isEmpty(scheme) ? Uri.parse("file://" + uri.getPath()) : uri;
                    return FileUtils.convertUriForFileProvider(getContext(), new File(uri.getPath()));
                }
                return uri;
            }
        }));

        Intent intent;
        // The transform keeps the list size, so this branch is taken exactly when attachmentPaths
        // is empty. Only the report is sent, typed by its MIME type when one is known.
        if (attachmentUris.isEmpty()) {
            intent = new Intent(Intent.ACTION_SEND);
            final String mimeType = FileUtils.getMimeType(getContext(), file);
            if (StringUtils.isNotBlank(mimeType) && attachmentPaths.isEmpty()) {
                intent.setType(mimeType);
            }
            intent.putExtra(Intent.EXTRA_STREAM, FileUtils.convertUriForFileProvider(getContext(), file));
        } else {
            // With extra attachments, the report goes last in the stream list and the intent is
            // typed "plain/text".
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("plain/text");
            attachmentUris.add(FileUtils.convertUriForFileProvider(getContext(), file));
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachmentUris);
        }

        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{destinationEmail});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);

        // Wrapped in a chooser with an empty title, so the user picks the mail app.
        getContext().startActivity(Intent.createChooser(intent, ""));
    }

    @Override
    public void refresh() {
        // Every reload goes through the presenter; the Refreshable dialogs and the toolbar refresh
        // button end up here.
        presenter.loadData();
    }

    protected void registerSelectAllObserver() {
        getAdapter().registerAdapterDataObserver(selectAllObserver);
    }

    /**
     * A negative position means there is nothing to restore; without a subview the call does
     * nothing.
     */
    public void restoreScroll(int firstVisiblePos, int scrollCoordinateInFirstView) {
        if (firstVisiblePos < 0) {
            return;
        }
        if (getSubView() != null) {
            getSubView().scrollToPosition(firstVisiblePos, scrollCoordinateInFirstView);
        }
    }

    /**
     * Stores the offset for `getState`. Only the position and the child count reach the presenter.
     */
    @Override
    public void scrollChanged(int firstVisiblePos, int scrollCoordinateInFirstView, int countChildrens) {
        this.scrollCoordinateInFirstView = scrollCoordinateInFirstView;
        fireScrollChanged(firstVisiblePos, scrollCoordinateInFirstView, countChildrens);
    }

    public void selectAll(boolean select) {
        presenter.selectAll(select);
    }

    /**
     * A new adapter gets this view as its cell listener. Passing null first clears the listener on
     * the currently installed adapter and then removes it from the subview, which assumes that
     * adapter is a CellViewAdapterImpl.
     */
    public void setAdapter(CellViewAdapterImpl adapter) {
        if (adapter != null) {
            adapter.setListener(this);
        }
        IAdvancedListSubView subView = getSubView();
        if (subView != null) {
            if (adapter == null) {
                ((CellViewAdapterImpl) subView.getCellViewAdapter()).setListener(null);
            }
            subView.setCellViewAdapter(adapter);
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        if (getSubView() != null) {
            getSubView().setClickable(clickable);
        }
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public void setInvalidateListener(InvalidateListener invalidateListener) {
        this.invalidateListener = invalidateListener;
    }

    @Override
    public void setPresenter(AdvancedListPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Toggles only the bar; it is seen only while the overlay around it is visible.
     */
    public void setProgressBarVisibility(boolean isVisible) {
        refreshProgressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSViewListener(SViewListener sViewListener) {
        this.sViewListener = sViewListener;
    }

    @Override
    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    @Override
    public void setToolbarMode(int mode) {
        toolbarView.setMode(mode);
    }

    /**
     * The presenter receives the value before it is cached, so `getValue` returns it only after
     * the presenter call returns.
     */
    @Override
    public void setValue(SValue value) {
        getPresenter().setValue(value);
        this.value = value;
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    /**
     * Checked in order. An expired token, either thrown directly or as the cause, starts OAuth and
     * shows no toast. Otherwise an API exception or any error with a message shows that message.
     * Otherwise, when offline, the localised disconnected text is shown. Example: an error with a
     * null message while offline shows the "internetIsDisconnected" string. A blank message shows
     * no toast.
     */
    @Override
    public void showDataLoadingError(Throwable error) {
        toolbarView.toolbarUpdate();

        String errorMessage = null;
        if (error instanceof AuthenticationTokenExpiredException || error.getCause() instanceof AuthenticationTokenExpiredException) {
            startOAuth();
        } else if (error instanceof NorranexApiException || error.getMessage() != null) {
            errorMessage = error.getMessage();
        } else if (!Utils.isConnected()){
            errorMessage = Utils.getLocalString("internetIsDisconnected");
        }

        if (!StringUtils.isBlank(errorMessage)) {
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
        }
        if (needAdjustHeight()) {
            requestLayout();
        }
    }

    @Override
    public void showError(Throwable error) {
        showMessage(error.getMessage());
    }

    @Override
    public void showItemLoadingIndicator() {
        getAdapter().showProgressView();
    }

    @Override
    public void showLoading() {
        showOverlay();
    }

    @Override
    public void showMessage(String message) {
        // The OK button's listener is empty; the alert dialog dismisses itself when its button is
        // pressed.
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, Utils.getLocalString("okButton", "OK"), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }

    public void showOverlay() {
        overlay.setVisibility(VISIBLE);
    }

    /**
     * Does nothing when the file is missing. The viewer is granted read access to the provider
     * URI, typed with the file's MIME type.
     */
    @Override
    public void showPdf(File fileToShow) {
        if (fileToShow.exists()) {
            Uri uri = FileUtils.convertUriForFileProvider(getContext(), fileToShow);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, FileUtils.getMimeType(getContext(), fileToShow));

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void showShareDialog(final CharSequence[] shareOptions) {
        // Back and outside taps cannot close the dialog, so the user must pick an option or press
        // cancel. The chosen label is read from the list and cast to a String, so the share
        // options are expected to be Strings.
        new AlertDialog.Builder(getContext())
                .setTitle(Utils.getLocalString("shareOptionsTitle", "Share"))
                .setCancelable(false)
                .setItems(shareOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String checkedItem = (String) ((AlertDialog) dialog).getListView().getItemAtPosition(which);
                        presenter.share(checkedItem);
                    }
                })
                .setNegativeButton(Utils.getLocalString("cancelButton"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();

    }

    @Override
    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    protected void unregisterSelectAllObserver() {
        getAdapter().unregisterAdapterDataObserver(selectAllObserver);
    }

    /**
     * Delete is allowed by the presenter's permission check or by the owner-change flag.
     * `isShowDelete` then dereferences `dataSource`, so callers check it first, as `isShowEdit`
     * does.
     */
    private boolean allowDelete() {
        return getPresenter().isUserHasDeletePermission() || advancedControl.isAllowChangeToOwner();
    }

    /**
     * Unlike `allowDelete`, this also requires a data source, so `isShowUpdate` never reaches the
     * data source's actions provider when it is null.
     */
    private boolean allowUpdate() {
        return dataSource != null && (getPresenter().isUserHasUpdatePermission() || advancedControl.isAllowChangeToOwner());
    }

    private void fireScrollChanged(int firstVisiblePos, int scrollCoordinateInFirstView, int countChildrens) {
        presenter.onScrollChanged(firstVisiblePos, countChildrens);
    }

    public AdvancedControl getAdvancedControl() {
        return advancedControl;
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    @Override
    public DetailView getDetailView() {
        return detailView;
    }

    @Override
    public ItemEditView getEditView() {
        return itemEditView;
    }

    /**
     * Falls back to 0 without a subview, so a saved state then restores to the top of the list.
     */
    public int getFirstVisiblePosition() {
        return getSubView() != null ? getSubView().getFirstVisiblePosition() : 0;
    }

    protected AdvancedListPresenter getPresenter() {
        return this.presenter;
    }

    @Nullable
    public SearchListener getSearchListener() {
        return searchListener;
    }

    /**
     * A non-blank email button title from the configuration overrides the localised "Share" label.
     */
    protected String getShareButtonCustomTitle() {
        if (StringUtils.isNotBlank(advancedControl.getEmailButtonTitle())) {
            return advancedControl.getEmailButtonTitle();
        }
        return Utils.getLocalString("shareButton", "Share");
    }

    /**
     * A snapshot for `loadState`: the current first visible position plus the offset last reported
     * by `scrollChanged`.
     */
    @Override
    public Serializable getState() {
        final ListState state = new ListState();
        state.firstVisiblePosition = getFirstVisiblePosition();
        state.scrollCoordinateInFirstView = scrollCoordinateInFirstView;
        return state;
    }

    @Override
    public SValue getValue() {
        return value;
    }

    public boolean isShowDelete() {
        return allowDelete() && dataSource.getDataSourceActionsProvider().isHasDeleteCommand();
    }

    public boolean isShowUpdate() {
        return allowUpdate() && dataSource.getDataSourceActionsProvider().isHasUpdateCommand();
    }

    /**
     * Reports this view as the source and, unlike the other overload, does not fall back to
     * refresh. It is used after OAuth succeeds.
     */
    private void notifyInvalidated() {
        if (invalidateListener != null) {
            invalidateListener.invalidated(this);
        }
    }

    private void notifyInvalidated(Object source) {
        Timber.i("notifyInvalidated");
        if (invalidateListener != null) {
            invalidateListener.invalidated(source);
        } else {
            refresh();
        }
    }

    private void startOAuth() {
        // Needs a non-null dataSource. There is no consumer token.
        final int dataSourceId = dataSource.getId();
        final Integer additionalParams = null;
        // A successful sign-in invalidates this list towards its parent; a failure shows the
        // exception message as a short toast.
        OAuthHelper.startOAuth(dataSourceId, additionalParams, getContext(), new AsyncHandler<String>() {
            @Override public void onError(Exception exception) {
                Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override public void onSuccess(String data) {
                notifyInvalidated();
            }
        });
    }

    /**
     * Renames only when a non-blank name is configured and the report file exists. The new file
     * keeps the directory and the extension from `FileUtils.getFileExtension`. Example: name
     * "sales" and report "/cache/r1.pdf" give "/cache/sales.pdf". If `renameTo` fails, the
     * original file is returned.
     */
    private File renameReportFile(File reportFile, String reportFileName) {
        if (StringUtils.isNotBlank(reportFileName) && reportFile != null && reportFile.exists()) {
            reportFileName = reportFileName.replaceAll(" ", "\\ ");
            File settedNameReportFile = new File(reportFile.getParent(), reportFileName + "." + FileUtils.getFileExtension(reportFile));
            if (reportFile.renameTo(settedNameReportFile)) {
                Timber.d("Report file renamed to:" + settedNameReportFile.getPath());
                reportFile = settedNameReportFile;
            }
        }
        return reportFile;
    }

    /**
     * Saved form of the scroll position, produced by `getState` and read by `loadState`.
     */
    static class ListState implements Serializable {
        private static final long serialVersionUID = 3930080172898979564L;
        int firstVisiblePosition;
        int scrollCoordinateInFirstView;
    }
}
