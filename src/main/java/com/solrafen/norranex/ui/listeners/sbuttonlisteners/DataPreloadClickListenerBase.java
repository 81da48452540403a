/*
 * Downloads every record of a button's data sources page by page and reports the outcome to the
 * UI. execute checks connectivity, then loadData skips the work if DataPreloadManager already
 * marks the button as loading. Otherwise it sets the loading flag, authenticates each data source
 * in list order through OAuthHelper, and runs a LoaderSubscribe for each authenticated source with
 * that source's search filter. Subclasses supply updateLoadingProgress and may extend
 * onStartLoading and onSuccessLoading. The shared per-control progress flag is set on start and
 * cleared on success or error.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.content.Context;
import android.widget.Toast;

import com.solrafen.norranex.config.controls.DataPreloadButton;
import com.solrafen.norranex.config.database.DataSourceManager;
import com.solrafen.norranex.config.database.entity.DsSearchFilter;
import com.solrafen.norranex.config.database.query.DataSourceSelectResult;
import com.solrafen.norranex.config.database.query.SelectDataQuery;
import com.solrafen.norranex.config.values.SSearchableValue;
import com.solrafen.norranex.network.OAuthHelper;
import com.solrafen.norranex.ui.view.DataPreloadManager;
import com.solrafen.norranex.utils.ServerSearchConditionsHelper;
import com.solrafen.norranex.utils.Utils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

import timber.log.Timber;

abstract class DataPreloadClickListenerBase implements Executor {

    protected final Context context;
    protected final DataPreloadButton button;
    private final SSearchableValue searchableValue;

    DataPreloadClickListenerBase(Context context, DataPreloadButton button, SSearchableValue searchableValue) {
        this.button = button;
        this.context = context;
        this.searchableValue = searchableValue;
    }

    private void loadData() {
        String buttonId = button.getControlId();
        // The per-control progress flag keeps a second tap from starting another load of the same
        // button while one is running.
        if(!DataPreloadManager.getInstance().getProgressStateByControlId(buttonId)) {
            onStartLoading();
            button.getDsFilteredOptions();

            // concatMap authenticates sources one after another in list order, and the filter
            // drops any source whose OAuth result is null. flatMap then turns each remaining
            // source into a LoaderSubscribe stream. Progress and terminal events are delivered on
            // the main thread, so the toasts and view updates run there.
            Disposable s = Flowable
                    .fromIterable((List<Integer>) button.getDataSources())
                    .concatMap(item -> OAuthHelper
                            .startOAuth(item, context)
                            .toFlowable()
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io()))
                    .filter(item -> item != null)
                    .observeOn(Schedulers.io())
                    .flatMap(item -> {
                        // Filters are keyed by the data source id as a string; with no filter map,
                        // or no entry for this id, the loader runs unfiltered.
                        DsSearchFilter searchFilter = null;
                        Map<String, DsSearchFilter> filters = searchableValue.getDsSearchFilters();
                        if (filters != null) {
                            searchFilter = filters.get(String.valueOf(item));
                        }
                        // BUFFER keeps every progress event if the main thread falls behind.
                        return Flowable.create(
                                new LoaderSubscribe((Integer) item, searchFilter),
                                BackpressureStrategy.BUFFER);
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(item -> {
                        DownloadStatus dsLoaded = (DownloadStatus) item;
                        Timber.d("From DS:" + dsLoaded.dsId + " loaded:" + dsLoaded.loaded + " of:" + dsLoaded.total);
                    }, t -> {
                        // Any failure, in OAuth or in a page query, ends the whole chain, so
                        // sources not yet loaded are skipped; the error path clears the loading
                        // flag.
                        Timber.e((Throwable) t);
                        onErrorLoading();
                    }, () -> {
                        // Completion arrives only after every source's loader has completed.
                        Timber.d("DS preloading complete");
                        onSuccessLoading();
                    });
            // The subscription is registered with DataPreloadManager rather than kept in this
            // listener.
            DataPreloadManager.getInstance().addSubscription(s);
        }
    }

    private void onErrorLoading() {
        String errorMessage = Utils.getLocalString("error_app_internal", "Error.");
        updateLoadingProgressAndState(false);
        showTooltip(errorMessage);
    }

    private void showTooltip(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Keeps the shared per-control flag and the subclass's visible state in step; the start,
     * success and error paths all go through here.
     */
    private void updateLoadingProgressAndState(boolean isLoading) {
        DataPreloadManager.getInstance().setProgressStateByControlId(isLoading, button.getControlId());
        updateLoadingProgress(isLoading);
    }

    @Override
    public void execute() {
        // Without a connection, only a toast is shown and no loading state changes.
        if (!Utils.isConnected()) {
            String message = Utils.getLocalString("noInternetConnection", "No internet connection.");
            showTooltip(message);
        } else {
            loadData();
        }
    }

    protected void onStartLoading() {
        updateLoadingProgressAndState(true);
    }

    protected void onSuccessLoading() {
        updateLoadingProgressAndState(false);
        String dataPreloadFinishedString = Utils.getLocalString("dataPreloadFinished", "Data loading has been successfully finished.");
        showTooltip(dataPreloadFinishedString);
    }

    abstract void updateLoadingProgress(boolean isLoading);

    /**
     * One instance is reused for every page of a source, so each onNext carries the same object
     * with updated counts.
     */
    static class DownloadStatus {
        int dsId;
        int loaded;
        int total;
    }

    /**
     * Runs when subscribed and loops synchronously, blocking the subscribing thread until the
     * source is fully read, the subscriber cancels, or a query fails.
     */
    private static class LoaderSubscribe implements FlowableOnSubscribe {
        private final int datasourceId;
        private final DsSearchFilter filter;

        LoaderSubscribe(int dsId, DsSearchFilter filter) {
            this.datasourceId = dsId;
            this.filter = filter;
        }

        @Override
        public void subscribe(FlowableEmitter e) {
            SelectDataQuery query = new SelectDataQuery();
            // Both cache switches are off, so every page is queried from the data source itself.
            query.setAllowSelectFromCache(false);
            query.setDataSourceId(datasourceId);
            query.setCanBePerformedOnCachedData(false);
            if (filter != null) {
                ServerSearchConditionsHelper.assignToQuery(query, filter);
            }

            int total = 0;
            int loaded = 0;
            int start = 0;
            int pageSize = 1000;
            boolean isComplete = false;
            DownloadStatus dsLoaded = new DownloadStatus();
            dsLoaded.dsId = datasourceId;
            // Besides completion, the loop also stops when the downstream cancels.
            while (!isComplete && !e.isCancelled()) {
                query.setPageSize(pageSize);
                query.setStart(start);
                try {
                    DataSourceSelectResult result = DataSourceManager
                            .getInstance()
                            .selectSync(query);
                    // Loading ends once the summed item count reaches the reported total. For a
                    // total of 2500, pages of 1000, 1000 and 500 arrive while start goes 0, 1, 2.
                    // A total of 0 completes after the first query.
                    loaded += result.getItems().size();
                    total = result.getTotal();
                    if (loaded >= total) {
                        isComplete = true;
                    } else {
                        start++;
                    }
                    dsLoaded.loaded = loaded;
                    dsLoaded.total = total;
                    e.onNext(dsLoaded);
                } catch (Exception ex) {
                    e.onError(ex);
                    isComplete = true;
                }
            }
            e.onComplete();
        }
    }
}
