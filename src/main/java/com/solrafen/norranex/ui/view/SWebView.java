/*
 * Hosts a WebView for a form control, stacked in a FrameLayout with a message text and a centered
 * progress spinner with label, and the show and hide helpers switch which of these is visible.
 * setValue picks the source. A "Zip file" source reuses a cached unzipped bundle or downloads and
 * unzips one on an io thread, then points the value's URL at the bundle's index page. Any other
 * source goes straight to startBrowser, which installs clients, the NorranexDroid JavaScript
 * bridge and a download listener, then loads a URL, inline HTML or an offline PDF placeholder.
 * Background downloads are Rx Singles kept in one CompositeDisposable that onDestroyView clears.
 */
package com.solrafen.norranex.ui.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norranex.forms.R;
import com.solrafen.norranex.api.JsApi;
import com.solrafen.norranex.asynctask.FileLoader;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.SWebViewValue;
import com.solrafen.norranex.interfaces.ActivityLifecycleListener;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.interfaces.ViewLifecycleListener;
import com.solrafen.norranex.network.HttpClientFactory;
import com.solrafen.norranex.storage.InternalStorageProvider;
import com.solrafen.norranex.utils.FileUtils;
import com.solrafen.norranex.utils.Utils;
import com.solrafen.norranex.utils.ViewUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.URLEncoder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class SWebView extends FrameLayout implements SView, ActivityLifecycleListener, BackButtonListener,
		ViewLifecycleListener {

	private final WebView webView;
	private final TextView emptyText;
	private final LinearLayout progressLayout;
	private final ProgressBar progressBar;
	private final TextView progressLabel;
	/**
	 * Holds the bundle and document downloads so onDestroyView can dispose them before their
	 * results reach the views.
	 */
	private final CompositeDisposable compositeSubscription = new CompositeDisposable();
	private String controlId;
	/**
	 * Set by setValue; getWorkFolder, startBrowser and showHtmlBundle read it without a null
	 * check, so setValue must run before any of them.
	 */
	private SWebViewValue value;
	/**
	 * When true, the next setValue only stores the value, skips loading and clears the flag.
	 */
	private boolean isJsApiResume;
	/**
	 * Created anew on each startBrowser call; stays null until then, which onPause checks.
	 */
	private JsApi jsApi;

	public SWebView(Context context, Control control) {
		super(context);

		// Children are added as web view, message text, then progress layout, so the progress
		// layout draws on top of the other two.
		webView = new CustomWebView(context);
		addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		emptyText = new TextView(context);
		emptyText.setVisibility(View.GONE);
		addView(emptyText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		progressLayout = new LinearLayout(context);
		progressLayout.setOrientation(LinearLayout.VERTICAL);
		int padding = getResources().getDimensionPixelSize(R.dimen.small_padding_size);
		progressLayout.setVisibility(View.GONE);

		progressBar = new ProgressBar(context);
		progressLabel = new TextView(context);
		progressLabel.setPadding(padding, padding, padding, padding);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		progressLayout.addView(progressBar, layoutParams);

		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		progressLayout.addView(progressLabel, layoutParams);

		// Centered in the frame at its wrapped size, over the page or message.
		addView(progressLayout, new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));

		controlId = control.getControlId();
	}

	/**
	 * Derives a cache folder for the JS bridge. The key is the zip URL for "Zip file" sources,
	 * else the page URL, else the inline HTML text itself, with "_jsapi" appended so it differs
	 * from the folder loadHtmlBundle keys by the plain zip URL. The code source is checked first,
	 * so a bundle still keys by its zip URL after showHtmlBundle has rewritten the page URL.
	 * Returns null, with an error logged, when no key is set.
	 */
	private File getWorkFolder() {

		String url;
		if ("Zip file".equals(value.getCodeSource())) {
			url = value.getZipFileUrl();
		} else if (StringUtils.isNotBlank(value.getUrl())) {
			url = value.getUrl();
		} else if (StringUtils.isNotBlank(value.getHtml())) {
			url = value.getHtml();
		} else {
			url = null;
		}

		if (url == null) {
			Timber.e("SWebViewValue does not contain a link to resource");
			return null;
		}

		File cacheFolder = InternalStorageProvider.getInstance().getAppStorage().downloads().newCachedFile(url + "_jsapi");
		// Creates the folder and any missing parents on first use only.
		if (cacheFolder != null && !cacheFolder.exists()) {
			cacheFolder.mkdirs();
		}
		return cacheFolder;
	}

	/**
	 * Downloads a zip from url on the io scheduler and unzips it into a cache folder keyed by the
	 * same url that setValue checks. On the main thread it then hides the progress and shows the
	 * bundle. On any failure the partly written folder is deleted and the error message replaces
	 * the web view.
	 */
	private void loadHtmlBundle(final String url) {
		// An empty label hides the text and leaves only the spinner.
		showProgress("");
		Single<File> single = Single.create(emitter -> {
			File cacheFolder = null;
			try {
				cacheFolder = InternalStorageProvider.getInstance().getAppStorage().downloads().newCachedFile(url);
				cacheFolder.mkdir();

				OkHttpClient okHttpClient = HttpClientFactory.createHttpClient();

				Request request = new Request.Builder()
						.get()
						.url(url)
						.build();

				try (Response response = okHttpClient.newCall(request).execute()) {
					// A non-successful status becomes an exception so the catch below removes the
					// folder and reports the status message.
					if (!response.isSuccessful()) {
						throw new Exception(response.message());
					}

					FileUtils.unzip(response.body().byteStream(), cacheFolder);
				}
				// No emission once the subscription is disposed, for example after onDestroyView
				// cleared the composite.
				if (!emitter.isDisposed()) {
					emitter.onSuccess(cacheFolder);
				}
			} catch (Exception e) {
				org.apache.commons.io.FileUtils.deleteQuietly(cacheFolder);
				if (!emitter.isDisposed()) {
					emitter.onError(e);
				}
			}
		});
		Disposable disposable = single
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(file -> {
							hideProgress();
							showHtmlBundle(file);
						},
						(Throwable e) -> {
							Timber.e(e);
							showMessage(e.getMessage());
						});
		compositeSubscription.add(disposable);
	}

	/**
	 * Builds an ACTION_SEND intent from mailto parts, adding only the parts that are not null; the
	 * body is parsed as HTML and the type is text/html.
	 */
	private Intent newEmailIntent(String email, String subject, String body, String cc) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (email != null) {
			// EXTRA_EMAIL and EXTRA_CC take string arrays, so each single address is wrapped in
			// one.
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
		}
		if (body != null) {
			intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
		}
		if (subject != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if (cc != null) {
			intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
		}
		intent.setType("text/html");
		return intent;
	}

	/**
	 * Has the WebView download-listener signature but uses only url. FileLoader fetches the file
	 * off the main thread, then openDocument hands it to an external app; errors are shown in
	 * place of the page.
	 */
	private void onDownloadDocument(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
		showProgress("");

		Single<File> single = Single.create(emitter -> {
			try {
				File file = new FileLoader(url).load();
				if (!emitter.isDisposed()) {
					emitter.onSuccess(file);
				}
			} catch (Exception e) {
				if (!emitter.isDisposed()) {
					emitter.onError(e);
				}
			}
		});
		Disposable disposable = single
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(file -> {
							hideProgress();
							openDocument(file);
						},
						(Throwable e) -> {
							Timber.e(e);
							showMessage(e.getMessage());
						});
		compositeSubscription.add(disposable);
	}

	/**
	 * PDF targets are URL-encoded into the query of an online document viewer so the WebView can
	 * render them; other URLs load as given.
	 */
	private void openUrl(String url, boolean isPDF) {
		Uri uri;
		if (isPDF) {
			Timber.d("PDF: %s", url);
			uri = Uri.parse("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));
		} else {
			Timber.d("URL: %s", url);
			uri = Uri.parse(url);
			if (StringUtils.isEmpty(uri.getScheme())) {
				// without a scheme the whole url is parsed as a path
				uri = Uri.parse("http://" + url);
			}
		}

		url = uri.toString();
		Timber.v("Load url: %s", url);
		webView.loadUrl(url);
	}

	/**
	 * Shows only the message text, hiding both page and progress; used for download failures and
	 * the offline bundle case.
	 */
	private void showMessage(String message) {
		emptyText.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
		emptyText.setText(message);
	}

	private void showToast(String message) {
		Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Configures the WebView for the current value and starts loading it. It is called from
	 * setValue for non-bundle sources and from showHtmlBundle once the URL points at the unzipped
	 * index page. Each call creates a new JsApi and new clients.
	 */
	private void startBrowser() {
		WebSettings settings = webView.getSettings();
		// Non-PDF values only log the user agent; an offline PDF value gets a local placeholder
		// page instead of the online viewer.
		if (!value.isPDFViewer()) {
			Timber.d(settings.getUserAgentString());
		} else if (!Utils.isConnected()) {
			// Looks up the copy of the PDF cached under the value's URL.
			final File resultFile = InternalStorageProvider.getInstance().getAppStorage().downloads().newCachedFile(value.getUrl(), "pdf", 2);
			if (resultFile.exists()) {
				webView.loadData("<HTML><BODY><h3>Tap to open file.</h3></BODY></HTML>", "text/html", "utf-8");
				// Tapping opens the cached PDF in an external viewer through a FileProvider URI
				// with permission granted. Returning true consumes every touch, and this listener
				// replaces the scroll listener set in CustomWebView.init.
				webView.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							Intent target = new Intent(Intent.ACTION_VIEW);
							Uri fileUri = FileUtils.convertUriForFileProvider(v.getContext(), resultFile);
							target.setDataAndType(fileUri, "application/pdf");
							FileUtils.grantUriPermissionForFileProvider(v.getContext(), fileUri, target);
							v.getContext().startActivity(target);
						}
						return true;
					}
				});
			} else {
				webView.loadData("<HTML><BODY><h3>File not found.</h3></BODY></HTML>", "text/html", "utf-8");
			}
		}

		// Progress is shown even over the offline placeholder; onProgressChanged hides it once a
		// load reaches 100.
		showProgress(Utils.getLocalString("loadingLabel"));
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Only the final value 100 hides the progress; intermediate values are ignored.
				if (progress == 100) {
					try {
						hideProgress();
					} catch (Exception e) {
					}
				}
			}

			// Page geolocation is allowed only if the app holds fine or coarse location
			// permission.
			private boolean hasLocationPermissions() {
				PackageManager pm = getContext().getPackageManager();
				String packageName = getContext().getPackageName();
				return pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, packageName) == PackageManager.PERMISSION_GRANTED ||
						pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, packageName) == PackageManager.PERMISSION_GRANTED;
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				if (callback != null) {
					// The third argument keeps the decision beyond the current page, so the prompt
					// is not repeated for this origin.
					callback.invoke(origin, hasLocationPermissions(), true);
				}
			}
		});
		// The bridge gets the work folder, which is null when the value has no zip URL, URL or
		// HTML.
		jsApi = new JsApi(getContext(), webView, getWorkFolder());
		webView.addJavascriptInterface(jsApi, "NorranexDroid");
		// Downloads started by the page go to onDownloadDocument.
		webView.setDownloadListener(this::onDownloadDocument);

		// New-web-tab values keep the plain WebViewClient that CustomWebView.init installed.
		if (!value.isNewWebTab()) {
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onLoadResource(WebView view, String url) {
					super.onLoadResource(view, url);
				}

				@Override
				public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
					Timber.e("Error: " + error.getErrorCode() + ", " + error.getDescription().toString() + ", " + request.getUrl().toString());
				}

				@Override
				public void onPageStarted(WebView view, final String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);

					Timber.v("Started loading url: " + url);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);

					Timber.v("Finished loading url: " + url);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// mailto links open a mail composer built by newEmailIntent and reload the
					// current page; the context is cast to Activity for this.
					if (MailTo.isMailTo(url)) {
						Activity activity = (Activity) getContext();
						if (activity != null) {
							final MailTo mailTo = MailTo.parse(url);
							activity.startActivity(newEmailIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc()));
							view.reload();
							return true;
						}
						return false;
					}


					// intent: URLs that contain "market" are dropped without loading; every other
					// URL returns false and loads in this WebView.
					if (url.startsWith("intent:")) {
						if (url.contains("market")) {
							return true;
						}
					}
					return false;
				}
			});
		}

		// Offline PDF values keep the placeholder loaded above; otherwise a URL takes precedence
		// over inline HTML, and with neither set nothing is loaded.
		if (value.isPDFViewer() && !Utils.isConnected()) {
			Timber.d("PDF viewer offline, keeping local page");
		} else if (StringUtils.isNotBlank(value.getUrl())) {
			openUrl(value.getUrl(), value.isPDFViewer());
		} else if (StringUtils.isNotBlank(value.getHtml())) {
			Timber.d("HTML: " + value.getHtml());
			// Turns the #CDATAOPEN and #CDATACLOSE tokens stored in the HTML back into CDATA
			// section markers.
			String html = value.getHtml().replace("#CDATAOPEN", "<![CDATA[")
					.replace("#CDATACLOSE", "]]>");
			// With the asset base URL, relative links in the inline HTML resolve to files in the
			// app's assets.
			webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "");
		}
	}

	@Override
	public String getControlId() {
		return controlId;
	}

	@Override
	public SWebViewValue getValue() {
		return value;
	}

	@Override
	public void setValue(SValue value) {
		setValue((SWebViewValue) value);
	}

	/**
	 * Shows the page again; the download callbacks call it before they switch to the result.
	 */
	public void hideProgress() {
		emptyText.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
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
	public boolean onBackButtonPressed() {
		// Back moves through the page history first and reports whether it used the press, so the
		// host handles back only when there is no history.
		boolean result = webView.canGoBack();
		if (result) {
			webView.goBack();
		}
		return result;
	}

	@Override
	public void onDestroyView() {
		// clear disposes pending downloads but leaves the composite usable, so later downloads can
		// still be added.
		compositeSubscription.clear();
	}

	@Override
	public void onPause() {
		webView.onPause();

		// Skipped until startBrowser has created the bridge.
		if (jsApi != null) {
			jsApi.unregisterListeners();
		}
	}

	@Override
	public void onResume() {
		webView.onResume();

	}

	/**
	 * Opens the file in an external app through a FileProvider URI with its resolved MIME type,
	 * using a chooser, or shows a toast when no app can handle it.
	 */
	protected void openDocument(File file) {
		Context context = getContext();

		final Intent intent = new Intent(Intent.ACTION_VIEW);
		final String mimeType = FileUtils.getMimeType(context, file);
		final Uri fileUri = FileUtils.convertUriForFileProvider(context, file);
		intent.setDataAndType(fileUri, mimeType);
		FileUtils.grantUriPermissionForFileProvider(context, fileUri, intent);

		PackageManager packageManager = context.getPackageManager();
		if (intent.resolveActivity(packageManager) != null) {
			context.startActivity(Intent.createChooser(intent, ""));
		} else {
			Timber.e("No applications to open file found on device");
			showToast("No applications to open file found on device");
		}
	}

	@Override
	public void setControlId(String controlId) {
		this.controlId = controlId;
	}

	@Override
	public void setSViewListener(SViewListener viewListener) {
	}

	public void setValue(SWebViewValue value) {
		this.value = value;
		// Skips loading once while the flag is set, leaving the current page in place.
		if (isJsApiResume) {
			isJsApiResume = false;
			return;
		}

		if ("Zip file".equals(value.getCodeSource())) {
			// Same cache key that loadHtmlBundle unzips into, so a bundle downloaded once is
			// reused, even offline.
			File cachedFile = InternalStorageProvider.getInstance().getAppStorage().downloads().newCachedFile(value.getZipFileUrl());
			if (cachedFile != null && cachedFile.exists()) {
				showHtmlBundle(cachedFile);
			} else if (Utils.isConnected()) {
				loadHtmlBundle(value.getZipFileUrl());
			} else {
				showMessage("Can't download HTML bundle.\n No Internet connection");
			}
		} else {
			startBrowser();
		}
	}

	@Override
	public void setViewEnabled(boolean enabled) {
		setEnabled(enabled);
	}

	@Override
	public void setVisible(boolean visible) {
		ViewUtils.setVisible(this, visible);
	}

	public void showHtmlBundle(File cacheFolder) {
		value.setUrl(Uri.fromFile(cacheFolder).toString()
				+ "/"
				+ value.getIndexPath()
				+ "?user="
				+ URLEncoder.encode(Utils.getUserInfoInJSON()));
		startBrowser();
	}

	/**
	 * The web view becomes INVISIBLE rather than GONE, so it keeps its layout size while loading.
	 */
	public void showProgress(String label) {
		emptyText.setVisibility(View.GONE);
		webView.setVisibility(View.INVISIBLE);
		progressLayout.setVisibility(View.VISIBLE);
		int visibility = StringUtils.isBlank(label) ? View.GONE : View.VISIBLE;
		progressLabel.setVisibility(visibility);
		progressLabel.setText(label);
	}

	/**
	 * WebView with JavaScript, DOM storage, zoom and wide viewport enabled, plus touch handling
	 * that lets it scroll inside a scrolling parent.
	 */
	public static class CustomWebView extends WebView {
		public CustomWebView(Context context) {
			super(context);
			init();
		}

		/**
		 * True when content height plus vertical padding exceeds the view height; for example
		 * height 800 with content 1200 means scrolling is needed.
		 */
		private boolean checkIsScrollNeeded() {
			float height = (float) getHeight();
			float contentHeight = (float) getContentHeight() + (float) getPaddingBottom() + getPaddingTop();
			return height < contentHeight;
		}

		@SuppressLint("SetJavaScriptEnabled")
		private void init() {
			WebSettings webSettings = getSettings();
			webSettings.setSupportZoom(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setLoadsImagesAutomatically(true);
			webSettings.setBlockNetworkLoads(false);
			webSettings.setBlockNetworkImage(false);
			webSettings.setDomStorageEnabled(true);
			// Scripts over plain http are kept out of secure pages, where they could reach the
			// page's NorranexDroid bridge; plain images and media still load.
			webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
			setWebChromeClient(new WebChromeClient());
			getSettings().setPluginState(WebSettings.PluginState.ON);
			setWebViewClient(new WebViewClient());
			SWebView.CustomWebView webView = this;
			// Each touch goes to ViewUtils.processInnerScroll, and returning false lets the
			// WebView still handle it.
			setOnTouchListener((v, event) -> {
				ViewUtils.processInnerScroll(webView, event);
				return false;
			});
			setWebContentsDebuggingEnabled(true);
			setPadding(0, 0, 0, 0);
			setInitialScale(100);
		}

		/**
		 * Keeps the parent from intercepting touch events while the
		 * displayed html content needs scrolling.
		 */
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// Only the parent is stopped from intercepting; the super call keeps the WebView's own
			// interception.
			if (checkIsScrollNeeded()) {
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
			}
			return super.onInterceptTouchEvent(ev);
		}

	}
}
