/*
 * Shows a paged, pull-to-refresh list of deal notifications and opens a tapped deal as a form.
 * createView builds the view and calls init, which wires the list, adapter, scroll paging, retry
 * button and refresh gesture, then starts an INITIAL load of page 0. loadData lets one request run
 * at a time through isLoading and shows the progress indicator for its LoadType. The requestor's
 * callback goes to dataLoaded or error, which remove that same indicator, and then currentPage and
 * isLoading are updated. Tapping an unread item with a known user also sends a mark-as-read
 * request whose result is only logged.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.NotificationsControl;
import com.solrafen.norranex.config.values.SDealValue;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.AsyncHandler;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.network.NorranexApiClient;
import com.solrafen.norranex.network.commands.MarkDealAsReadCommand;
import com.solrafen.norranex.ui.adapters.NotificationsAdapter;
import com.solrafen.norranex.utils.Utils;
import com.solrafen.norranex.utils.ViewUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import timber.log.Timber;

public class SNotificationView extends SwipeRefreshLayout implements SView,
        NotificationsAdapter.ItemListener, SwipeRefreshLayout.OnChildScrollUpCallback {
    private RecyclerView recyclerView;
    private ViewGroup emptyLayout;
    private TextView emptyTextView;
    private ContentLoadingProgressBar progressBar;
    private NotificationsAdapter adapter;
    /**
     * True from the start of loadData until either callback finishes. Load calls made while it is
     * set are dropped, so at most one page request runs at a time.
     */
    private boolean isLoading = false;
    /**
     * -1 means no known user. That value disables the mark-as-read request and the unread dot in
     * the adapter.
     */
    private int userId = -1;
    private String controlId;
    /**
     * Index of the last page loaded successfully, or -1 before any load and after a failed INITIAL
     * or RELOAD. Scroll paging only asks for pages above it.
     */
    private int currentPage = -1;

    /**
     * Fields stay null until init runs, so instances are meant to come from createView.
     */
    public SNotificationView(Context context) {
        super(context);
    }

    @Override
    public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
        // An argument of -1 checks upward scrolling, so the refresh gesture can start only when
        // the list is at its top.
        return recyclerView.canScrollVertically(-1);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public SValue getValue() {
        // The list holds no form value of its own.
        return null;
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
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public void setSViewListener(SViewListener sViewListener) {

    }

    @Override
    public void setValue(SValue sValue) {

    }

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    @Override
    public void onItemClick(final View v, int position, final SDealValue item) {
        // The request is fire-and-forget and only logs its result. The local item's unread flag is
        // not changed here.
        if (item.isUnread() && userId != -1) {
            NorranexApplication norranexApplication = NorranexApplication.getInstance();
            MarkDealAsReadCommand command =
                    new MarkDealAsReadCommand.Builder(norranexApplication.getProcessorUrl())
                            .setDealId(item.getId())
                            .setAppId(GlobalApplication.getInstance().getAppConfig().getAppId())
                            .setUserId(userId)
                            .setDeviceId(Utils.getDeviceId())
                            .build();

            // The network call is subscribed on the io scheduler, and its results are logged on
            // the main thread.
            NorranexApiClient.getInstance().execute(command)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            successResponse -> Timber.d(successResponse.getData()),
                            throwable -> Timber.e(throwable)
                    );
        }

        // Uses the same fixed id that SNotificationItemView returns from getControlId.
        item.setControlId("notification-item");
        // The pushed form is keyed by this list's control id and holds only the tapped item.
        SFormValue formValue = new SFormValue(getControlId());
        formValue.addControlValue(item);
        NorranexApplication.getFormManager().pushForm(getControlId(), formValue);
    }

    public static SView createView(Context context, NotificationsControl ctrl) {
        SNotificationView view = new SNotificationView(context);
        view.init(ctrl);
        return view;
    }

    /**
     * For INITIAL and RELOAD, a failure clears the list, resets currentPage to -1 and shows the
     * error message. A NEXT_PAGE failure only hides the footer spinner and keeps the items already
     * shown.
     */
    private void error(Exception exception, LoadType loadType) {
        Timber.e(exception);

        switch (loadType) {
            case INITIAL:
                progressBar.hide();
                break;
            case RELOAD:
                setRefreshing(false);
                break;
            case NEXT_PAGE:
                adapter.hideProgressView();
                return;
            default:
                return;
        }

        currentPage = -1;
        adapter.clearItems();
        showMessage(true);
    }

    /**
     * NEXT_PAGE appends only non-empty results. INITIAL and RELOAD replace the contents, and an
     * empty result there shows the no-offers message through addItems.
     */
    private void dataLoaded(List items, LoadType loadType) {
        switch (loadType) {
            case INITIAL:
                progressBar.hide();
                break;
            case RELOAD:
                setRefreshing(false);
                break;
            case NEXT_PAGE:
                adapter.hideProgressView();
                if (items != null && !items.isEmpty()) {
                    adapter.addItems(items);
                }
                return;
            default:
                return;
        }

        adapter.clearItems();
        addItems(items);
    }

    private void init(NotificationsControl ctrl) {
        // The user id is read once here, so it fixes both the dot display and the mark-as-read
        // behavior for this view's lifetime.
        userId = GlobalApplication.getInstance().getUserInfo().getID();

        controlId = ctrl.getControlId();

        LayoutInflater.from(getContext()).inflate(R.layout.notification_view_layout, this);

        recyclerView = findViewById(R.id.notification_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new NotificationsAdapter();
        adapter.setShowDot(-1 != userId);
        adapter.setItemListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Moving downward while unable to scroll further down means the user has reached
                // the bottom of the list.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    // Next page index from the loaded item count, 50 items per page
                    final int nextPage = (int) Math.floor(recyclerView.getLayoutManager().getItemCount() / 50.0);

                    // Example: with 100 loaded items nextPage is floor(100 / 50) = 2, so page 2 is
                    // requested if currentPage is 1. With 120 items nextPage is still 2, so
                    // nothing new is requested once page 2 is loaded.
                    if (nextPage > currentPage) {
                        // Posting to the main thread's Handler runs loadData after onScrolled
                        // returns, so the adapter's footer is not changed from inside the scroll
                        // callback.
                        new Handler()
                                .post(() -> loadData(LoadType.NEXT_PAGE, nextPage));
                    }
                }
            }
        });

        progressBar = findViewById(R.id.content_progress_bar);
        emptyLayout = findViewById(R.id.empty_view);
        emptyTextView = findViewById(R.id.empty_text);

        Button retryButton = findViewById(R.id.retry_btn);
        // Retry starts over with an INITIAL load of page 0, which shows the full-screen progress
        // bar.
        retryButton.setOnClickListener(v -> loadData(LoadType.INITIAL, 0));
        retryButton.setText("Retry");

        setOnRefreshListener(() -> loadData(LoadType.RELOAD, 0));
        setOnChildScrollUpCallback(this);

        loadData(LoadType.INITIAL, 0);
    }

    private void loadData(final LoadType loadType, final int pageN) {
        // A busy call is dropped. For RELOAD the refresh spinner that the gesture started is
        // stopped here, since no callback will stop it for this call.
        if (isLoading) {
            if (loadType == LoadType.RELOAD) setRefreshing(false);
            return;
        }
        isLoading = true;
        // Each type shows its own indicator, and dataLoaded or error removes the same one when the
        // request ends.
        switch (loadType) {
            case INITIAL:
                emptyLayout.setVisibility(GONE);
                progressBar.show();
                adapter.hideProgressView();
                break;
            case RELOAD:
                progressBar.hide();
                adapter.hideProgressView();
                break;
            case NEXT_PAGE:
                progressBar.hide();
                adapter.showProgressView();
                break;
        }

        NewNorranexRequestor.getSharedInstance().getNotifications(pageN, new AsyncHandler() {
            @Override
            public void onSuccess(Object object) {
                // The requestor delivers the page as an Object, and it is cast to List before use.
                onSuccess((List) object);
            }

            public void onSuccess(List data) {
                // The items are applied before currentPage and isLoading change, so isLoading
                // stays set while they are being shown.
                dataLoaded(data, loadType);
                // Set even when a NEXT_PAGE result is empty. A successful RELOAD moves it back to
                // 0.
                currentPage = pageN;
                isLoading = false;
            }

            @Override
            public void onError(Exception exception) {
                error(exception, loadType);
                // Cleared after error has reset the views, so a retry can start a new load.
                isLoading = false;
            }
        });
    }

    /**
     * The error text is fixed, while the no-offers text is localized with a fallback. The list and
     * progress bar are hidden and the empty layout is shown in their place.
     */
    private void showMessage(boolean error) {
        String text = error ? "Something went wrong."
                : Utils.getLocalString("offersNoneAvailableMessage", "No offers currently available.");
        emptyTextView.setText(text);
        recyclerView.setVisibility(GONE);
        progressBar.hide();
        emptyLayout.setVisibility(VISIBLE);
    }

    /**
     * Makes the list visible again, since an earlier message may have hidden it, before adding
     * non-empty items.
     */
    protected void addItems(List items) {
        if (items == null || items.isEmpty()) {
            showMessage(false);
        } else {
            recyclerView.setVisibility(VISIBLE);
            emptyLayout.setVisibility(GONE);
            adapter.addItems(items);
        }
    }

    /**
     * Chooses the progress indicator to show and whether results replace or append to the list.
     */
    enum LoadType {
        INITIAL, RELOAD, NEXT_PAGE
    }
}
