/*
 * Shows an RSS feed as a list, with the feed URL taken from the text of the view's value. setValue
 * stores the value, tells the listener if it wants updates, then calls loadData. loadData fetches
 * and parses the feed on an io thread and hands the items to RssSubscriber on the main thread. The
 * subscriber either adds the items and shows the list, or shows the error text. Any running load
 * is disposed when a new value arrives and when the view is detached. Tapping an item pushes a
 * form that shows the item itself or opens its link.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;

import com.norranex.forms.R;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.NorranexButton;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SRSSItemValue;
import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.SWebViewValue;
import com.solrafen.norranex.imageloader.GlideApp;
import com.solrafen.norranex.imageloader.GlideRequests;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.network.HttpClientFactory;
import com.solrafen.norranex.rssfeeds.RSS;
import com.solrafen.norranex.rssfeeds.RssItem;
import com.solrafen.norranex.ui.NorranexContext;
import com.solrafen.norranex.ui.adapters.RSSArrayAdapter;
import com.solrafen.norranex.utils.Utils;
import com.solrafen.norranex.utils.ViewUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class SRSSView extends FrameLayout implements AdapterView.OnItemClickListener, AbsListView.RecyclerListener, SView {

  private ListView listView;
  private RSSArrayAdapter adapter;
  private String controlId;
  /**
   * Subscription of the current load; it is replaced on each loadData call and disposed before a
   * new load starts and on detach.
   */
  private Disposable disposable;
  private ContentLoadingProgressBar progressBar;
  private TextView emptyView;
  private Control control;

  /**
   * Starts as SViewListener.DUMMY rather than null, so setValue can call wantReceive without a
   * null check.
   */
  private SViewListener sViewListener = SViewListener.DUMMY;
  private STextValue value;

  /**
   * The context must be a NorranexContext because of the cast below, and the control must be a
   * NorranexButton because onItemClick casts it. The progress bar is shown at once, and the empty
   * text is preset to the loading-error string, so the empty view also serves as the error
   * message.
   */
  public SRSSView(Context context, Control control) {
    super(context);
    this.control = control;
    controlId = control.getControlId();

    LayoutInflater.from(getContext()).inflate(R.layout.rss_view_layout, this);
    listView = findViewById(R.id.rss_list);

    Config appConfig = GlobalApplication.getInstance().getAppConfig();
    float textSize = ((NorranexContext) context)
        .getNorranexResources()
        .getFontSize(appConfig.getInitTextSize());

    GlideRequests requestManager = GlideApp.with(context);
    adapter = new RSSArrayAdapter(getContext(), textSize, requestManager);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
    // Registering as recycler listener makes onMovedToScrapHeap run for each row the list
    // recycles.
    listView.setRecyclerListener(this);

    progressBar = findViewById(R.id.content_progress_bar);
    progressBar.show();

    emptyView = findViewById(R.id.empty_text);
    emptyView.setText(Utils.getLocalString("rssLoadingError"));
  }

  /**
   * Items are appended to the adapter. A null or zero-length array shows the same error text as a
   * failed load.
   */
  private void addItems(RssItem[] data) {
    if (data != null && data.length > 0) {
      adapter.addAll(data);
      showListView();
    } else {
      showEmptyView();
    }
  }

  private void loadData(String url) {

    // Disposing the previous load first means a slower earlier request cannot fill the list after
    // a newer URL has been set.
    if (disposable != null && !disposable.isDisposed()) {
      disposable.dispose();
    }

    RssSubscriber rssSubscriber = new RssSubscriber(this);
    // The create body runs on the io scheduler chosen below, so the blocking execute call stays
    // off the main thread; try-with-resources closes the response on every path.
    Single<RssItem[]> rssItemSingle = Single.create(emitter -> {
      try {
        Request request = new Request.Builder()
            .get()
            .url(url)
            .build();

        // Синхронный вызов
        try (Response response = HttpClientFactory.createHttpClient().newCall(request).execute()) {
        // If the load was disposed while the request ran, the response is dropped without parsing.
        if (emitter.isDisposed()) {
          return;
        }

        // A non-2xx status becomes an IOException and reaches onError, which shows the empty view.
        if (!response.isSuccessful()) {
          response.close();
          emitter.onError(new IOException("Unexpected code " + response));
          return;
        }
        RSS rss = new RSS();
        // A parse failure or a missing body throws, is caught below and goes to onError.
        rss.parse(response.body().byteStream());
        RssItem[] items = rss.getChannel().getItems();

        if (!emitter.isDisposed()) {
          emitter.onSuccess(items);
        }
        }
      } catch (Exception e) {
        if (!emitter.isDisposed()) {
          emitter.onError(e);
        }
      }
    });

    // subscribeOn puts the create body on the io scheduler wherever it sits in the chain, while
    // observeOn moves onSuccess and onError to the main thread, where they may touch views.
    disposable = rssItemSingle
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribeWith(rssSubscriber);
  }

  private void showEmptyView() {
    listView.setVisibility(GONE);
    progressBar.hide();
    emptyView.setVisibility(VISIBLE);
  }

  private void showListView() {
    listView.setVisibility(VISIBLE);
    progressBar.hide();
    emptyView.setVisibility(GONE);
  }

  @Override
  public String getControlId() {
    return controlId;
  }

  @Override
  public boolean isViewEnabled() {
    return isEnabled();
  }

  @Override
  public void setViewEnabled(boolean isEnabled) {
    setEnabled(isEnabled);
  }

  @Override
  public boolean isVisible() {
    return ViewUtils.isVisible(this);
  }

  @Override
  public void setVisible(boolean visible) {
    ViewUtils.setVisible(this, visible);
  }

  @Override
  public STextValue getValue() {
    return value;
  }

  @Override
  public void setValue(SValue value) {
    setValue((STextValue) value);
  }

  /**
   * The listener is told before the load starts. The value must not be null, because its text is
   * read as the feed URL.
   */
  public void setValue(STextValue value) {
    this.value = value;

    if (sViewListener.wantReceive()) {
      sViewListener.onValueChanged(this.value);
    }

    loadData(value.getTextValue());
  }

  @Override
  public void setControlId(String controlId) {
    this.controlId = controlId;
  }

  /**
   * Disposing here stops delivery of a pending result once the view has left the window.
   */
  @Override
  protected void onDetachedFromWindow() {
    if (disposable != null && !disposable.isDisposed()) {
      disposable.dispose();
    }

    super.onDetachedFromWindow();
  }

  /**
   * For example, an item with an empty link becomes an SRSSItemValue under "rss-item-control",
   * while an item with a non-empty link becomes an SWebViewValue for that URL under "web-item".
   * The link must not be null, because isEmpty is called on it.
   */
  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    final RssItem rssItem = (RssItem) adapter.getItem(position);
    SValue sValue;
    // This local shadows the field: it holds the target control id, while this.controlId below is
    // the view's own id.
    String controlId;

    if (rssItem.getLink().isEmpty()) {
      SRSSItemValue sRssItemValue = new SRSSItemValue();
      sRssItemValue.setRssItem(rssItem);
      sValue = sRssItemValue;
      controlId = "rss-item-control";
    } else {
      SWebViewValue sWebViewValue = new SWebViewValue();
      sWebViewValue.setUrl(rssItem.getLink());
      sValue = sWebViewValue;
      controlId = "web-item";
    }

    ((NorranexButton) control).setControl(GlobalApplication.getInstance()
        .getAppConfig()
        .getControlById(controlId)); //sets itemcontrol

    // The value is tagged with the chosen control id, then wrapped in a form keyed by this view's
    // id and pushed.
    sValue.setControlId(controlId);
    SFormValue sFormValue = new SFormValue(this.controlId);
    sFormValue.addControlValue(sValue);

    GlobalApplication.getInstance().getAppFormManager().pushForm(this.controlId, sFormValue);

  }

  @Override
  public void onMovedToScrapHeap(View v) {
    adapter.clear(v);
  }

  @Override
  public void setSViewListener(SViewListener listener) {
    this.sViewListener = listener;
  }

  /**
   * Static, and holding only a weak reference, so a pending load does not keep the view alive; if
   * the view has been collected, results are dropped after logging.
   */
  static class RssSubscriber extends DisposableSingleObserver<RssItem[]> {

    private final WeakReference<SRSSView> viewRef;

    RssSubscriber(SRSSView view) {
      this.viewRef = new WeakReference<>(view);
    }

    @Override
    public void onError(Throwable e) {
      Timber.e(e);
      SRSSView v = viewRef.get();
      if (v == null) {
        return;
      }

      v.showEmptyView();
    }

    @Override
    public void onSuccess(RssItem[] items) {
      SRSSView v = viewRef.get();
      if (v == null) {
        return;
      }

      v.addItems(items);
    }
  }

}
