/*
 * Turns the list of action results from a form submission into dialogs, toasts, screens or bus
 * events, and reports the outcome through an optional HandleListener. handle first resets its
 * per-call state through init, then checks the results in priority order. A disabled user or app
 * posts a sticky EventBus message; a login or signup result goes through LoginResponseHandler; the
 * first failed result leads to the offline prompt or an error dialog; an offline submission
 * prompts. Otherwise the first html, url or message response is shown, or else a success toast.
 * isShowMessages decides whether most dialogs and toasts appear.
 */
package com.solrafen.norranex.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.norranex.forms.R;
import com.solrafen.norranex.application.BusMessages;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SWebViewValue;
import com.solrafen.norranex.network.exceptions.NorranexApiException;
import com.solrafen.norranex.network.exceptions.NorranexApiExceptionHelper;
import com.solrafen.norranex.submit.actionResult.ActionResult;
import com.solrafen.norranex.submit.actionResult.LoginSignupActionResult;
import com.solrafen.norranex.submit.actionResult.NetworkErrorActionResult;
import com.solrafen.norranex.submit.actionResult.ServerApiErrorActionResult;
import com.solrafen.norranex.ui.BasicLoginResponseHandler;
import com.solrafen.norranex.ui.LoginResponseHandler;
import com.solrafen.norranex.utils.Utils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class FormSubmitResultsHandler {

    /**
     * Lets the offline dialog run a step only after the user presses OK.
     */
    private interface OfflineMessageCallback {
        void onOfflineMessageAccepted();
    }

    public interface HandleListener {
        void onHandled();
        void onError(Exception e);
    }

    /**
     * When not blank, this replaces the text of every success toast.
     */
    private final String successMessage;

    /**
     * False sends a submission with no failed results to the offline prompt instead of the success
     * path.
     */
    private final boolean isOnline;

    private final Context context;

    /**
     * First unsuccessful result of the current list, reset on each handle call.
     */
    private ActionResult errorResult = null;
    /**
     * Last LoginSignupActionResult in the list when there are several.
     */
    private LoginSignupActionResult loginSignupActionResult = null;
    private final boolean isShowMessages;
    private HandleListener handleListener;

    public FormSubmitResultsHandler(Context context, boolean isShowMessages,
            String successMessage, boolean isOnline) {
        this.context = context;
        this.isShowMessages = isShowMessages;
        this.successMessage = successMessage;
        this.isOnline = isOnline;
    }

    private void askOfflineMode(final OfflineMessageCallback callback) {
        String text = Utils.getLocalString("submitFormInOfflineMode", "No Internet Connection. Data will be sent automatically next time you run the app.");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(text).setCancelable(false)
                .setPositiveButton(Utils.getLocalString("OkButton", "Ok"),
                        (dialog, id) -> {
                            callback.onOfflineMessageAccepted();
                            // The dialog cannot be cancelled, so the callback runs only through
                            // the OK button.
                            dialog.cancel();
                        });
        alertDialogBuilder.show();
    }

    /**
     * Lets callers get the same bus message that handle would post, without a handler instance. It
     * returns null when no ServerApiErrorActionResult is present or its exception marks neither a
     * disabled user nor a disabled app.
     */
    public static Object getEventBusMessage(List<ActionResult> results) {
        NorranexApiException e = getException(results);
        return getMessage(e);
    }

    @Nullable
    private static NorranexApiException getException(List<ActionResult> results) {
        NorranexApiException ex = null;
        // Only the first ServerApiErrorActionResult counts; later ones are ignored.
        for (ActionResult result : results) {
            if (result instanceof ServerApiErrorActionResult) {
                ex = ((ServerApiErrorActionResult)result).getException();
                break;
            }
        }
        return ex;
    }

    @Nullable
    private static Object getMessage(NorranexApiException ex) {
        Object message = null;

        if (ex == null) {
            return null;
        }

        // Any other API exception gives null, so handle goes on to its generic error path.
        if (NorranexApiExceptionHelper.isUserDisabledException(ex)) {
            message = new BusMessages.LogoutUser();
        } else if (NorranexApiExceptionHelper.isAppDisabledException(ex)) {
            message = new BusMessages.ReloadApplication();
        }

        return message;
    }

    private String getTitle(String actionType) {
        // A null action type, like any unknown one, gets the form submission title; only
        // serverRequest gets the web post title.
        if (actionType == null) {
            actionType = "submitByDatasource";
        }
        String titleKey;
        switch (actionType) {
            case "serverRequest" :
                titleKey = "Web_post";
                break;
            case "submitByDatasource" :
            default:
                titleKey = "formSubmissionTitle";
                break;
        }
        return Utils.getLocalString(titleKey);
    }

    private void handleLoginSignUpResult(final LoginSignupActionResult loginSignUpResult) {
        LoginResponseHandler loginResponseHandler =
            new LoginResponseHandler(context, loginSignUpResult.getEmail(), new BasicLoginResponseHandler.LoginResponseListener() {
                @Override
                public void onError() {
                    notifyError(loginSignUpResult.getException());
                }

                @Override
                public void onLogin(UserLoginInfo loginInfo) {
                    if (isShowMessages) {
                        // The field refers to the same result that handle passed in, set earlier
                        // by init.
                        showSuccessfulMessage(loginSignupActionResult.getResult());
                    }
                    notifyHandled();
                }
            });

        if (loginSignUpResult.isSuccess()) {
            loginResponseHandler.onSuccessResult(loginSignUpResult.getLoginInfo());
        } else {
            loginResponseHandler.onError(loginSignUpResult.getException());
        }
    }
	
	/**
	 * Returns true as soon as one result has been shown. A message opens a dialog, while html and
	 * url push a web view form through the app form manager. Blank text, status and unknown types
	 * move on to the next result. For example, with a status result followed by a message "Saved",
	 * the dialog shows "Saved" and true is returned.
	 */
	private boolean handleOtherResult(List<ActionResult> response) {
        for (ActionResult result : response) {
            String responseType = result.getResponseType();
            String resultText = result.getResult();

            SFormValue htmlButton = null;
            if ("html".equals(responseType)) {
                if (StringUtils.isNotBlank(resultText)) {
                    htmlButton = new SFormValue("html-button");
                    SWebViewValue webItem = new SWebViewValue();
                    webItem.setControlId("web-item");
                    webItem.setHtml(resultText);
                    htmlButton.addControlValue(webItem);
                }
            } else if ("message".equals(responseType)) {
                if (StringUtils.isNotBlank(resultText)) {
                    showDialog(getTitle(result.getActionType()), resultText, null);
                    return true;
                }
            } else if ("status".equals(responseType)) {
                // do nothing
            } else if ("url".equals(responseType)) {
                if (StringUtils.isNotBlank(resultText)) {
                    htmlButton = new SFormValue("html-button");
                    SWebViewValue webItem = new SWebViewValue();
                    webItem.setControlId("web-item");
                    webItem.setUrl(resultText);
                    htmlButton.addControlValue(webItem);
                }
            }

            if (htmlButton != null) {
                // The form is pushed under the id html-button.
                GlobalApplication.getInstance().getAppFormManager().pushForm(htmlButton.getControlId(), htmlButton);
                return true;
            }
        }
        return false;
    }

	private void init(List<ActionResult> response) {
        errorResult = null;
        loginSignupActionResult = null;
        for (ActionResult result : response) {
            // Only the first failure is kept, while a later LoginSignupActionResult overwrites an
            // earlier one.
            if (!result.isSuccess() && errorResult == null) {
                errorResult = result;
            }
            if (result instanceof LoginSignupActionResult) {
                loginSignupActionResult = (LoginSignupActionResult) result;
            }
        }
    }

    private void notifyError(Exception error) {
        if (handleListener != null) {
            handleListener.onError(error);
        }
    }

    private void notifyHandled() {
	    if (handleListener != null) {
            handleListener.onHandled();
        }
    }

	private void showDialog(String title, String text, Runnable onOk) {
		new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(Utils.getLocalString("okButton"), (dialog, which) -> {
                    if (onOk != null) {
                        onOk.run();
                    }
                    dialog.dismiss();
                })
                .create()
                .show();
	}
	
	private void showErrorDialog(Runnable onOk) {
		// Requires errorResult to be set; the failed result's text becomes the dialog message.
		showDialog(Utils.getLocalString("formSubmissionErrorTitle"), errorResult.getResult(), onOk);
	}

    private void showSuccessfulMessage(String message) {
        String msg = message;
        if (!StringUtils.isBlank(successMessage)) {
            msg = successMessage;
        }
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

	public void handle(List<ActionResult> response) {
        init(response);

        NorranexApiException ex = getException(response);
        Object message = getMessage(ex);

        // A disabled user or app takes precedence over every other outcome. Sticky posting lets
        // subscribers that register later still receive the message, and when messages are shown
        // it waits for OK.
        if (message != null) {
            notifyError(ex);
            Runnable onOk = () -> EventBus.getDefault().postSticky(message);
            if (isShowMessages) {
                showErrorDialog(onOk);
            } else {
                onOk.run();
            }
            return;
        }

        if (loginSignupActionResult != null) {
            handleLoginSignUpResult(loginSignupActionResult);
            return;
        }
		
		if (errorResult != null) {
            // Offline network errors count as queued rather than failed, so the listener receives
            // onHandled, not onError.
            if (errorResult instanceof NetworkErrorActionResult && ((NetworkErrorActionResult)errorResult).isOffline()) {
                if (isShowMessages) {
                    askOfflineMode(this::notifyHandled);
                } else {
                    notifyHandled();
                }
            } else {

                Exception error;
                if (errorResult instanceof ServerApiErrorActionResult) {
                    error = ((ServerApiErrorActionResult)errorResult).getException();
                } else {
                    String errorText = errorResult.getResult();
                    error = new RuntimeException(errorText);
                }
                notifyError(error);
				// The error dialog appears even when isShowMessages is false.
				showErrorDialog(null);
			}
            return;
		}

		if (!isOnline) {
            if (isShowMessages) {
                askOfflineMode(this::notifyHandled);
            } else {
                notifyHandled();
            }
            return;
        }

        // In silent mode, html, url and message responses are not shown at all.
        if (isShowMessages) {
            if (!handleOtherResult(response)) {
                showSuccessfulMessage(Utils.getLocalString(context, "formSubmissionSuccessMessage", R.string.formSubmissionSuccessMessage));
            }
        }

        notifyHandled();
	}

	public void setHandleListener(HandleListener handleListener) {
		this.handleListener = handleListener;
	}
}
