/*
 * Decides whether a data source needs an OAuth sign-in and runs that sign-in in a full-screen
 * WebView dialog. A data source qualifies when it is a web service whose OAuth mode is not "none";
 * a verify request to the server then decides whether the dialog opens. Opening it first sends a
 * start request for the authentication URL, then loads that URL and watches finished pages for the
 * success or failure callback path. On success the user is logged in from the start response.
 * There are two entry points: a Single-based flow and a callback-based one with a progress dialog.
 */
package com.solrafen.norranex.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norranex.forms.R;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.interfaces.AsyncHandler;
import com.solrafen.norranex.network.commands.StartOAuthCommand;
import com.solrafen.norranex.network.commands.VerifyOAuthCommand;
import com.solrafen.norranex.network.exceptions.NorranexClientException;
import com.solrafen.norranex.network.responses.StartOAuthResponse;
import com.solrafen.norranex.network.responses.VerifyOAuthResponse;
import com.solrafen.norranex.ui.view.FullScreenProgressDialog;
import com.solrafen.norranex.utils.LoginUtils;
import com.solrafen.norranex.utils.UserLoginInfoUtils;
import com.solrafen.norranex.utils.Utils;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

public abstract class OAuthHelper {

	/**
	 * Emits the data source id when no dialog is needed or after a successful sign-in. Errors from
	 * the verify request or from the dialog arrive as onError.
	 */
	public static Single startOAuth(final Integer dataSourceId, Context context) {
		// Only a weak reference to the context is captured, so the pending Single does not keep it
		// from being collected.
		final WeakReference<Context> contextWeakReference = new WeakReference<>(context);
		return Single.<Boolean>create(emitter -> {
			try {
				emitter.onSuccess(checkOAuthStatus(dataSourceId));
			} catch (Exception e) {
				emitter.onError(e);
			}
		})
				.flatMap((Function<Boolean, SingleSource<Integer>>) needsAuthorization -> {
					// A true verify result, meaning response data equal to Boolean.TRUE, opens the
					// dialog. A false result, or a data source that needs no OAuth, passes the id
					// straight through.
					if (needsAuthorization) {
						return showOAuthDialog(contextWeakReference, dataSourceId);
					} else {
						return Single.just(dataSourceId);
					}
				});

	}

	/**
	 * Returns the first data source, in action order, that needs OAuth. A UniversalForm has only
	 * its data-source actions checked, and an AdvancedControl has its own data source checked. Any
	 * other control, or no match, gives null.
	 */
	public static Integer getOAuthDatasourceId(Control control) {
		if (control instanceof UniversalForm) {
			for (FormAction action : ((UniversalForm) control).getActions()) {
				if (action.isDataSourceAction()) {
					int dataSourceId = action.getDataSourceId();
					boolean isOAuth = needRegistrationOAuth(dataSourceId);
					if (isOAuth) {
						return dataSourceId;
					}
				}
			}
		} else if (control instanceof AdvancedControl) {
			int dataSourceId = ((AdvancedControl) control).getDataSourceId();
			boolean isOAuth = needRegistrationOAuth(dataSourceId);
			if (isOAuth) {
				return dataSourceId;
			}
		}
		return null;
	}

	public static boolean checkOAuthStatus(final Integer dataSourceId) throws NorranexClientException {
		if (needRegistrationOAuth(dataSourceId)) {
			String processorUrl = GlobalApplication.getInstance().getProcessorUrl();
			VerifyOAuthCommand command = new VerifyOAuthCommand.Builder(processorUrl)
					.setDataSourceId(dataSourceId)
					.setDeviceId(Utils.getDeviceId())
					.setUserId(GlobalApplication.getInstance().getUserInfo().getID())
					.build();
			VerifyOAuthResponse response = NorranexApiClient.getInstance().executeSync(command);
			// A null or false data field counts as false.
			return Boolean.TRUE.equals(response.getData());
		} else {
			return false;
		}
	}

	/**
	 * The context must be an Activity, since it is cast to host the progress dialog shown until
	 * the start request finishes.
	 */
	public static void startOAuth(final Integer dataSourceId, final Integer consumerToken, final Context context, final AsyncHandler asyncHandler) {
		String processorUrl = GlobalApplication.getInstance().getProcessorUrl();
		int userId = GlobalApplication.getInstance().getUserInfo().getID();
		StartOAuthCommand command = new StartOAuthCommand.Builder(processorUrl)
				.setDataSourceId(dataSourceId)
				.setConsumerId(consumerToken)
				.setDeviceId(Utils.getDeviceId())
				.setUserId(userId)
				.build();
		final FullScreenProgressDialog progressDialog = FullScreenProgressDialog.show((Activity) context);
		// Results are observed on the main thread because both callbacks dismiss the progress
		// dialog and may open the OAuth dialog.
		NorranexApiClient.getInstance().execute(command)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(new SingleObserver<StartOAuthResponse>() {
					@Override
					public void onSubscribe(final Disposable d) {
					}

					@Override
					public void onSuccess(final StartOAuthResponse response) {
						progressDialog.dismiss();
						// A missing data object or an empty authentication URL is reported as an
						// unknown error, and the dialog is not opened.
						if (response.getData() == null || StringUtils.isEmpty(response.getData().getAuthenticationUrl())) {
							asyncHandler.onError(new RuntimeException(Utils.getLocalString("OAuthUnknownErrorMsg", "Unknown error")));
						} else {
							showOAuthDialog(response, context, asyncHandler);
						}
					}

					@Override
					public void onError(final Throwable e) {
						progressDialog.dismiss();
						asyncHandler.onError((Exception) e);
					}
				});
	}


	/**
	 * Sends the same start request as the callback overload, but without a consumer id. The
	 * authentication URL is checked before any UI is touched, and the context is read from the
	 * weak reference only when the dialog is about to open.
	 */
	public static Single showOAuthDialog(WeakReference<Context> contextWeakReference, final Integer dataSourceId) {
		String processorUrl = GlobalApplication.getInstance().getProcessorUrl();
		int userId = GlobalApplication.getInstance().getUserInfo().getID();
			StartOAuthCommand command = new StartOAuthCommand.Builder(processorUrl)
					.setDataSourceId(dataSourceId)
					.setDeviceId(Utils.getDeviceId())
					.setUserId(userId)
					.build();
			return NorranexApiClient.getInstance().execute(command)
				.subscribeOn(Schedulers.io())
				.flatMap((Function<StartOAuthResponse, SingleSource<StartOAuthResponse>>) response -> {
					StartOAuthResponse.ResponseWrapper startOAuthResponse = response.getData();
					if (startOAuthResponse == null
							|| StringUtils.isEmpty(startOAuthResponse.getAuthenticationUrl())) {
						throw new RuntimeException(Utils.getLocalString(
								"OAuthUnknownErrorMsg", "Unknown error"));
					} else {
						return Single.just(response);
					}
				})
				.flatMap((Function<StartOAuthResponse, SingleSource<Integer>>) startOAuthResponse -> {
					// The dialog's callbacks are bridged into a Single subscribed on the main
					// thread, where the Dialog and WebView are created.
					return Single.<Integer>create(emitter -> showOAuthDialog(startOAuthResponse, contextWeakReference.get(), new AsyncHandler<String>() {
						@Override
						public void onSuccess(String data) {
							emitter.onSuccess(dataSourceId);
						}

						@Override
						public void onError(Exception e) {
							// A cancelled dialog is routed to onSuccess with null rather than to
							// onError; every other failure stays an error.
							if (e instanceof ClosedOAuthDialogException) {
								emitter.onSuccess(null);
							} else {
								emitter.onError(e);
							}
						}
					})).subscribeOn(AndroidSchedulers.mainThread());
				})
				.subscribeOn(Schedulers.io())
				.observeOn(Schedulers.io());
	}

	/**
	 * Compares the last path segment of each finished page with the success and failure callback
	 * strings. Any other page is ignored, so the user keeps browsing.
	 */
	private static void showOAuthDialog(final StartOAuthResponse oAuthResponse, final Context context, final AsyncHandler<String> asyncHandler) {

		final Dialog oAuthDialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		oAuthDialog.setCancelable(true);
		oAuthDialog.setContentView(R.layout.oauth_dialog);
		oAuthDialog.setTitle(Utils.getLocalString("oAuthTitle", "Authentication Needed"));
		final WebView webView = oAuthDialog.findViewById(R.id.oauth_web_view);
		WebSettings webSettings = webView.getSettings();
		// JavaScript is enabled for the sign-in page, while form data, passwords and the page
		// cache are not kept.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setSupportZoom(true);
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Clears any WebView cookies left from earlier sessions before the dialog opens.
		removeCookies();
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(final WebView view, final String url) {
				String urlPart;

				try {
					urlPart = new URL(url).getPath();
					// Keeps the text after the last slash, e.g. path /oauth/done gives done. An
					// empty path gives an empty string, since lastIndexOf returns -1 there.
					urlPart = urlPart.substring(urlPart.lastIndexOf('/') + 1);
				} catch (MalformedURLException e) {
					oAuthDialog.dismiss();
					asyncHandler.onError(e);
					return;
				}
				String successRedirectUrl = view.getContext().getString(R.string.oauthCallbackSuccessUrl);
				String errorRedirectUrl = view.getContext().getString(R.string.oauthCallbackFailureUrl);

				// On success the dialog closes before the user is logged in, and the handler
				// receives the full callback URL.
				if (successRedirectUrl.equals(urlPart)) {
					oAuthDialog.dismiss();
					// The user from the start response is logged in only when it converts to
					// non-null login info.
					UserLoginInfo loginInfo = UserLoginInfoUtils.from(oAuthResponse.getData().getUser());
					if (loginInfo != null) {
						LoginUtils.loginUser(loginInfo);
					}
					asyncHandler.onSuccess(url);
				} else if (errorRedirectUrl.equals(urlPart)) {
					oAuthDialog.dismiss();
					asyncHandler.onError(new RuntimeException(Utils.getLocalString(
							"OAuthUnknownErrorMsg", "Unknown error")));
				}
			}

		});
		oAuthDialog.setCancelable(true);
		// A cancel, such as a back press, reports ClosedOAuthDialogException, which the Single
		// flow turns into a success with null.
		oAuthDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(final DialogInterface dialog) {
				dialog.dismiss();
				asyncHandler.onError(
						new ClosedOAuthDialogException(
								Utils.getLocalString("OAuthVerificationErrorMsg",
										"Verification of credentials failed")));
			}
		});

		// The authentication URL is loaded only once the dialog is showing.
		oAuthDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface dialog) {
				webView.loadUrl(oAuthResponse.getData().getAuthenticationUrl());
			}
		});
		oAuthDialog.show();
	}

	private static void removeCookies() {
		CookieManager cookieManager = CookieManager.getInstance();
		// Removal runs only when cookies exist, and it is given no completion callback.
		if (cookieManager.hasCookies()) {
			cookieManager.removeAllCookies(null);
		}
	}

	/**
	 * A null OAuth mode also counts as needing OAuth, because only the exact string "none" opts
	 * out; an unknown id gives false.
	 */
	private static boolean needRegistrationOAuth(final int dataSourceId) {
		final DataSource ds = GlobalApplication.getInstance().getAppConfig().getDataSourceById(dataSourceId);
		return ds != null && DataSource.Type.WEB_SERVICE.equals(ds.getType())
				&& !"none".equals(ds.getWebSettings().getoAuthMode());
	}

	/**
	 * Marks a user-cancelled dialog so the Single flow can tell it apart from real failures.
	 */
	private static class ClosedOAuthDialogException extends RuntimeException {
		private static final long serialVersionUID = 1012078967122873839L;

		ClosedOAuthDialogException(String detailMessage) {
			super(detailMessage);
		}
	}
}
