/*
 * Handles a forgot-password tap: hides the keyboard, checks connectivity, finds an email address
 * and sends a ForgotPasswordCommand through NorranexApiClient, showing the outcome in toasts. The
 * constructor picks where the email comes from: either a plain TextView, or a form view with its
 * SFormValue, where getEmail finds the login email field through the app config. execute replays
 * onClick with the stored view, which only the form constructor sets. The request runs on the io
 * scheduler and its callbacks run on the main thread.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.LoginSignUpInput;
import com.solrafen.norranex.config.controls.NorranexPage;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.network.NorranexApiClient;
import com.solrafen.norranex.network.commands.ForgotPasswordCommand;
import com.solrafen.norranex.network.exceptions.NorranexApiException;
import com.solrafen.norranex.network.responses.ResetPasswordResponse;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.utils.Utils;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class ForgotPasswordListener implements View.OnClickListener, Executor {
    private View view;
    private SFormValue formValue;
    private TextView emailInput;
    /**
     * Holds the email resolved by the latest tap. If neither formValue nor emailInput is set, the
     * previous value stays.
     */
    private String email;

    public ForgotPasswordListener(TextView emailInput) {
        this.emailInput = emailInput;
    }

    public ForgotPasswordListener(SView view, SFormValue formValue) {
        this.formValue = formValue;
        this.view = (View) view;
    }

    /**
     * Looks up the form's control in the app config and walks the controls on each of its pages.
     * For each LoginSignUpInput whose login field is "email", it reads the form's value for that
     * control. With several matches the last one wins, even when its value isn't text, which gives
     * null. Returns null when the config, the control or its pages are missing.
     */
    private String getEmail() {
        final String parentControlId = formValue.getControlId();

        Config config = GlobalApplication.getInstance().getAppConfig();
        if (config == null) {
            return null;
        }

        final Control parent = config.getControlById(parentControlId);

        if (parent == null || parent.getPages() == null)
            return null;

        String emailValue = null;
        for (NorranexPage norranexPage : parent.getPages()) {
            for (Control control : norranexPage.getControls()) {
                if (control instanceof LoginSignUpInput && "email".equals(((LoginSignUpInput) control).getLoginField())) {
                    String emailControlId = control.getControlId();
                    SValue sValue = formValue.getValueByControlId(emailControlId);
                    emailValue = sValue instanceof STextValue ? ((STextValue) sValue).getTextValue() : null;
                }
            }
        }
        return emailValue;
    }

    @Override
    public void execute() {
        onClick(view);
    }

    @Override
    public void onClick(View view) {
        final Context context = view.getContext();

        // The keyboard is hidden before any early return, so it closes even when offline or when
        // the email is blank.
        InputMethodManager imm = ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // When offline, a non-cancelable dialog appears that only its button closes, and nothing
        // is sent.
        if (!Utils.isConnected()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(Utils.getLocalString("noInternetConnection", "No internet connection"))
                    .setCancelable(false)
                    .setPositiveButton(Utils.getLocalString("yesButton", "Yes"), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            return;
        }

        // formValue is checked first, so the form source takes precedence over emailInput.
        if (formValue != null) {
            this.email = getEmail();
        } else if (emailInput != null) {
            this.email = emailInput.getText().toString();
        }

        // A null, empty or whitespace-only email stops here with a toast, and no request is made.
        if (StringUtils.isBlank(email)) {
            Toast.makeText(context, Utils.getLocalString("emailAddressForPasswordMessage",
                    "Please enter your email address. The password reset instructions will be emailed to you shortly."), Toast.LENGTH_LONG).show();
            return;
        }

        try {
            // Any exception thrown while building the command or subscribing is caught by the
            // outer catch and only logged, so the user gets no message.
            String appId = GlobalApplication.getInstance().getAppConfig().getAppId();
            String processorUrl = NorranexApplication.getInstance().getProcessorUrl();

            ForgotPasswordCommand forgotPasswordCommand = new ForgotPasswordCommand.Builder(processorUrl).setAppId(appId).setEmail(email).build();
            NorranexApiClient.getInstance()
                    .execute(forgotPasswordCommand)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe(new SingleObserver<ResetPasswordResponse>() {
                // The Disposable is not kept, so this listener can't cancel the request.
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onSuccess(ResetPasswordResponse response) {
                    // Only a response whose data is exactly "Success" shows the confirmation; any
                    // other response shows nothing.
                    if ("Success".equals(response.getData())) {
                        Toast.makeText(context, Utils.getLocalString("emailButtonTappedMessage",
                                "Instructions to reset your password have been emailed to you."), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // API exceptions show their message. Every other error shows a connection
                    // message.
                    if (e instanceof NorranexApiException) {
                        String message = ((NorranexApiException) e).getMessage();
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    } else {
                        Timber.e(e);
                        Toast.makeText(context, Utils.getLocalString("noInternetConnection", "No internet connection"), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e) {
            Timber.e(e);
        }
    }
}
