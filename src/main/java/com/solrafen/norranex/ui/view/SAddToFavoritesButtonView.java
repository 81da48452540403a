/*
 * Wraps a custom button that adds an item to favorites or removes it, and keeps the button's image
 * and title in line with whether the item is already a favorite. While attached, the view listens
 * for invalidations of its data source. When one concerns this item in REFERENCE mode, refresh
 * queries the favorites for the datasource item and the current user, then switches the button
 * between the POSITIVE state (add) and the NEGATIVE state (remove). setButtonState writes the
 * chosen image and title into the view's value and into the linked label, if there is one.
 * Subscriptions are held in a CompositeDisposable that is cleared on detach, so results arriving
 * after detach are dropped.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.view.ViewGroup;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.FavoritesMode;
import com.solrafen.norranex.config.controls.AddToFavoritesButton;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.database.DataSourceInvalidateListener;
import com.solrafen.norranex.config.database.DataSourceManager;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.query.DataSourceSelectResult;
import com.solrafen.norranex.config.values.SFileTextValue;
import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.interfaces.AsyncHandler;
import com.solrafen.norranex.interfaces.Refreshable;
import com.solrafen.norranex.utils.FavoritesUtils;
import com.solrafen.norranex.utils.ViewUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class SAddToFavoritesButtonView extends SViewProgressWrapper implements Refreshable,
        DataSourceInvalidateListener {
    /**
     * An optional control whose title replaces this control's own title in the positive state.
     */
    private Control linkedControl;
    private StatesSupporting.ButtonState buttonState;
    private DatasourceItem datasourceItem;
    /**
     * The primary key of the favorites record found for this item; an empty string means no record
     * is known.
     */
    private String favoritesItemPrimaryKey = "";
    /**
     * Holds the refresh requests and any subscription added through addSubscription, so that
     * detaching cancels them together.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public SAddToFavoritesButtonView(SCustomButtonView sCustomButtonView, AddToFavoritesButton control) {
        super(sCustomButtonView, control);
    }

    public static SAddToFavoritesButtonView createView(Context context, AddToFavoritesButton control,
                                                       DatasourceItem datasourceItem) {
        SAddToFavoritesButtonView sAddToFavoritesButtonView = new SAddToFavoritesButtonView(new SCustomButtonView(context, control), control);
        // Match-parent layout params make the wrapper fill its container.
        sAddToFavoritesButtonView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sAddToFavoritesButtonView.setDatasourceItem(datasourceItem);
        return sAddToFavoritesButtonView;
    }

    private Control getLinkedControl() {
        return linkedControl;
    }

    /**
     * Check if we need to update button state
     */
    private boolean needToRefresh(DataSourceInvalidateListener.Reason reason,
                                  List<String> affectedPrimaryKeys, Map<String, String> settings) {

        String primaryKey = datasourceItem != null ? datasourceItem.getPrimaryKey() : null;
        // A newly added record matters only if its referencePrimaryKey setting names this view's
        // datasource item; with item key "42" and settings {referencePrimaryKey=42}, a refresh is
        // triggered.
        boolean isRecordAdded = reason == DataSourceInvalidateListener.Reason.RECORD_ADDED && settings != null
                && settings.containsKey("referencePrimaryKey") && primaryKey != null
                && primaryKey.equals(settings.get("referencePrimaryKey"));
        // Any change that lists the known favorites record, such as its deletion, also needs a
        // refresh; with no known record this side is false.
        boolean isPrimaryKeysAffected = StringUtils.isNotEmpty(favoritesItemPrimaryKey)
                && affectedPrimaryKeys.contains(favoritesItemPrimaryKey);
        return isRecordAdded || isPrimaryKeysAffected;
    }

    public void addSubscription(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    public StatesSupporting.ButtonState getButtonState() {
        return buttonState;
    }

    @Override
    protected void init() {
        super.init();

        String linkedControlId = ((AddToFavoritesButton) getControl()).getLinkedControlId();
        // A blank linked id leaves linkedControl null, so this control's own title is used.
        if (StringUtils.isNotBlank(linkedControlId)) {
            linkedControl = GlobalApplication.getInstance().getAppConfig().getControlById(linkedControlId);
        }


        // The button starts in the positive state until a refresh finds an existing favorite.
        buttonState = StatesSupporting.ButtonState.POSITIVE;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        int sourceId = ((AddToFavoritesButton) getControl()).getDataSourceId();
        // Registration is paired with unregistering in onDetachedFromWindow, so only attached
        // views receive invalidations.
        DataSourceManager.getInstance().registerInvalidateListener(this, sourceId);
    }

    @Override
    public void onDataSourceInvalidated(int sourceId, DataSourceInvalidateListener.Reason reason,
                                        List primaryKeys, Map settings) {
        AddToFavoritesButton control = (AddToFavoritesButton) getControl();
        if (sourceId == control.getDataSourceId()
                && control.getFavoritesMode() == FavoritesMode.REFERENCE
                && needToRefresh(reason, primaryKeys, settings)) {
            // Invalidations may arrive on any thread, and refresh touches views, so calls off the
            // UI thread are posted to this view's queue.
            if (ViewUtils.isInUIThread()) {
                refresh();
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Clearing disposes pending refreshes so their callbacks do not update a detached view,
        // and the composite stays usable after a later attach.
        compositeDisposable.clear();

        int sourceId = ((AddToFavoritesButton) getControl()).getDataSourceId();
        DataSourceManager.getInstance().unregisterInvalidateListener(this, sourceId);
    }

    @Override
    public void refresh() {
        AddToFavoritesButton control = (AddToFavoritesButton) getControl();
        if (control.getFavoritesMode() == FavoritesMode.REFERENCE) {
            // Without a datasource item there is nothing to look up, so the button keeps its
            // current state.
            if (datasourceItem != null) {
                // The indicator is hidden again in onComplete or onError.
                showLoadingIndicator(true);

                // The callback-based favorites request is adapted into a Flowable that emits at
                // most one result; it runs on the io scheduler and is observed on the main thread.
                compositeDisposable.add((
                                Flowable.<DataSourceSelectResult>create(emitter -> FavoritesUtils.requestFromFavorites(datasourceItem, GlobalApplication.getInstance()
                                                .getUserInfo().getID(), control.getDataSourceId(), new AsyncHandler<DataSourceSelectResult>() {
                                            @Override
                                            public void onError(Exception e) {
                                                // tryOnError delivers only if the stream has not
                                                // been cancelled, and the onComplete that follows is
                                                // ignored because the stream has already terminated.
                                                emitter.tryOnError(e);
                                                emitter.onComplete();
                                            }

                                            @Override
                                            public void onSuccess(DataSourceSelectResult result) {
                                                emitter.onNext(result);
                                                emitter.onComplete();
                                            }
                                        }),
                                        BackpressureStrategy.BUFFER)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeWith(new DisposableSubscriber<DataSourceSelectResult>() {
                                            @Override
                                            public void onNext(DataSourceSelectResult result) {
                                                // Any matching record marks the item as a favorite,
                                                // and the first item's key is remembered so that
                                                // later invalidations naming it trigger a refresh.
                                                if (result.isSuccess() && result.getTotal() > 0) {
                                                    setButtonState(StatesSupporting.ButtonState.NEGATIVE);
                                                    favoritesItemPrimaryKey = result.getItems().get(0).getPrimaryKey();
                                                } else {
                                                    // A failed or empty lookup returns the button to the
                                                    // positive state and forgets any record key.
                                                    setButtonState(StatesSupporting.ButtonState.POSITIVE);
                                                    favoritesItemPrimaryKey = "";
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable t) {
                                                Timber.e(t);
                                                // An error leaves the button state unchanged but
                                                // still hides the indicator.
                                                showLoadingIndicator(false);
                                            }

                                            @Override
                                            public void onComplete() {
                                                showLoadingIndicator(false);
                                            }
                                        })
                        )
                );
            }
        }
    }

    public void setButtonState(StatesSupporting.ButtonState buttonState) {
        SFileTextValue sValue = (SFileTextValue) getValue();
        // Without a value nothing can be shown, so the stored state is left unchanged as well.
        if (sValue == null) {
            Timber.d("Value of AddToFavoritesButton is null");
            return;
        }
        this.buttonState = buttonState;

        AddToFavoritesButton control = (AddToFavoritesButton) getControl();
        String imageUrl;
        String title;
        if (buttonState == StatesSupporting.ButtonState.NEGATIVE) {
            imageUrl = control.getRemoveImageUrl();
            title = control.getRemoveTitle();
        } else {
            imageUrl = control.getImageUrl();
            // In the positive state, the linked control's title takes precedence over this
            // control's title.
            if (getLinkedControl() != null) {
                title = getLinkedControl().getTitle();
            } else {
                title = control.getTitle();
            }
        }
        sValue.setPath(imageUrl);
        sValue.setTextValue(title);
        // Setting the changed value again makes the view show the new image path and title.
        setValue(sValue);

        SView linkedLabel = getLinkedLabel();
        // When a linked label exists, it shows the same title as the button.
        if (linkedLabel != null) {
            STextValue textValue = (STextValue) linkedLabel.getValue();
            textValue.setTextValue(title);
            linkedLabel.setValue(textValue);
        }
    }

    public void setDatasourceItem(DatasourceItem datasourceItem) {
        this.datasourceItem = datasourceItem;
    }
}
