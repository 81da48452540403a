/*
 * Shows a login dialog that checks the entered email and password locally, then sends one of two
 * login commands through the API client and passes the response to a LoginResponseHandler.
 * newInstance stores an operation name and consumer id as arguments. onCreateView copies them into
 * fields, and their presence selects the custom login command over the standard one. onCreateView
 * also loads the app config and wires the buttons, so onLogin and onSignup depend on it having
 * run. The login subscription is kept in a field and disposed in onDestroy. A successful login
 * dismisses the dialog and notifies the registered LoginListener.
 */
package com.solrafen.norranex.ui.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.interfaces.LoginListener;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.network.NorranexApiClient;
import com.solrafen.norranex.network.commands.BaseApiRequest;
import com.solrafen.norranex.network.commands.CustomUserLoginCommand;
import com.solrafen.norranex.network.commands.UserLoginCommand;
import com.solrafen.norranex.network.responses.UserLoginResponse;
import com.solrafen.norranex.ui.BasicLoginResponseHandler;
import com.solrafen.norranex.ui.LoginResponseHandler;
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.ForgotPasswordListener;
import com.solrafen.norranex.utils.LoginUtils;
import com.solrafen.norranex.utils.Utils;
import com.solrafen.norranex.utils.ViewUtils;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Custom dialog that displays login form.
 */
public class LoginFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Credential inputs bound in onCreateView. onLogin reads their text, and txtLogin is also
     * handed to the forgot-password listener.
     */
    private EditText txtLogin;
    private EditText txtPassword;
    /**
     * Receives the login info on success and is also passed to SignupFragment, so a sign-up
     * reaches the same listener. It may stay null, in which case success only shows a toast.
     */
    private LoginListener loginListener;
    //used for custom login forms
    private String operationName = null;
    /**
     * Both are read from the arguments in onCreateView. Only when both are non-null does onLogin
     * send the custom login command instead of the standard one.
     */
    private String consumerId = null;

    private NewNorranexRequestor requestor;

    /**
     * Holds the in-flight login subscription, set in onSubscribe, so onDestroy can dispose it and
     * stop callbacks from reaching a destroyed fragment.
     */
    private Disposable loginDisposable;

    /**
     * Null until onCreateView assigns it; the click handlers that read it are attached only when
     * it is non-null.
     */
    private Config config;

    /**
     * Replaces label and button texts with localized strings looked up by key, including labels
     * that may still be hidden.
     */
    private void localize(View v) {
        ViewUtils.localizeView(v, R.id.label_login_email, "sortEmailAddressHeader");
        ViewUtils.localizeView(v, R.id.label_login_password, "passwordPlaceholder");
        ViewUtils.localizeView(v, R.id.label_signup, "loginNotRegisteredText");
        ViewUtils.localizeView(v, R.id.label_member_id, "memberIdPlaceholder");
        ViewUtils.localizeView(v, R.id.btn_login, "loginButton");
        ViewUtils.localizeView(v, R.id.btn_forgot_password, "loginForgotPasswordText");
        ViewUtils.localizeView(v, R.id.btn_signup, "signUpNowButton");
    }

    public static LoginFragment newInstance(String operationName, String consumerId) {

        LoginFragment f = new LoginFragment();

        // Arguments are set only when both values are given. For example, newInstance("op", null)
        // stores nothing, so the dialog falls back to the standard email login.
        if (operationName != null && consumerId != null) {

            Bundle args = new Bundle();
            args.putString("operationName", operationName);
            args.putString("consumerId", consumerId);
            f.setArguments(args);
        }

        return f;
    }

    private void onLogin(final View v) {

        // Disabled to block repeat submits while a request is pending; it is re-enabled on a
        // validation error or through the handler's onError.
        v.setEnabled(false);

        Utils.hideKeyboard(v.getContext(), v);

        try {

            String login = txtLogin.getText().toString();

            String pass = txtPassword.getText().toString();

            // A non-empty result is a user-facing message, so it is shown, the button is
            // re-enabled and no request is sent.
            String error = LoginUtils.validateUserCredentials(login, pass);

            if (!error.isEmpty()) {
                Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                v.setEnabled(true);
                return;
            }

            // The handler calls back here after parsing the server response. Success dismisses the
            // dialog, shows a toast and notifies loginListener; an error only re-enables the
            // button.
            final LoginResponseHandler responseHandler = new LoginResponseHandler(getActivity(), login,
                    new BasicLoginResponseHandler.LoginResponseListener() {
                        @Override
                        public void onLogin(UserLoginInfo loginInfo) {
                            dismiss();
                            Toast.makeText(getActivity(), Utils.getLocalString("loginSuccessMessage", "Your login is successful."), Toast.LENGTH_LONG).show();
                            if (null != loginListener) {
                                loginListener.onLogin(loginInfo);
                            }
                        }

                        @Override
                        public void onError() {
                            v.setEnabled(true);
                        }
                    });

            SingleObserver<UserLoginResponse> observer = new SingleObserver<UserLoginResponse>() {
                @Override
                public void onSubscribe(Disposable d) {
                    loginDisposable = d;
                }

                @Override
                public void onSuccess(UserLoginResponse singleLoginResponse) {
                    responseHandler.parseResponse(singleLoginResponse.getData());
                }

                @Override
                public void onError(Throwable e) {
                    responseHandler.onError(e);
                }
            };

            final String deviceId = Utils.getDeviceId();
            String baseUrl = NorranexApplication.getInstance().getProcessorUrl();
            String appState = config.getAppState();
            final BaseApiRequest loginRequest;

            // The custom-form login sends the app database id, consumer id and operation, while
            // the standard login sends the app id and the email instead.
            if (operationName != null && consumerId != null) {
                final Integer appDbId = GlobalApplication.getInstance().getAppConfig().getAppDbId();
                loginRequest = new CustomUserLoginCommand.Builder(baseUrl)
                        .setLogin(login)
                        .setPassword(pass)
                        .setAppState(appState)
                        .setAppDbId(appDbId.toString())
                        .setConsumerId(consumerId)
                        .setOperation(operationName)
                        .setDeviceId(deviceId)
                        .build();
            } else {
                final String appId = config.getAppId();
                loginRequest = new UserLoginCommand.Builder(baseUrl)
                        .setAppId(appId)
                        .setAppState(appState)
                        .setDeviceId(deviceId)
                        .setEmail(login)
                        .setPassword(pass)
                        .build();
            }
            // The request runs on the IO scheduler and results are delivered on the main thread,
            // so the handler's dialog and toast calls run on the UI thread.
            NorranexApiClient.getInstance()
                    .execute(loginRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(observer);
        } catch (Exception e) {
            // Failures while reading input or building the request are only logged.
            Timber.e(e, "On login button click");
        }
    }

    private void onSignup(View v) {

        Utils.hideKeyboard(v.getContext(), v);
        // Closes the login dialog before showing either sign-up screen.
        dismiss();

        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // With no default sign-up form id configured, the built-in SignupFragment dialog is shown
        // and given loginListener. Otherwise the configured form replaces the activity content
        // with a slide animation and is added to the back stack, so Back returns from it.
        if (StringUtils.isBlank(config.getDefaultSignUpFormId())) {
            SignupFragment signupFragment = new SignupFragment();
            signupFragment.setListener(loginListener);
            signupFragment.show(ft, "dialog");
        } else {
            ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left)
                    .replace(android.R.id.content, CustomLoginSignupFormFragment.create(config.getDefaultSignUpFormId()))
                    .addToBackStack(null).commit();
        }
    }

    @Override
    public void onClick(View v) {

        // Only the login and sign-up buttons route here; the forgot-password button has its own
        // listener.
        int id = v.getId();
        if (id == R.id.btn_signup) {
            onSignup(v);
        } else if (id == R.id.btn_login) {
            onLogin(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestor = new NewNorranexRequestor();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Arguments exist only when newInstance received both values.
        final Bundle args = getArguments();

        if (args != null) {
            operationName = args.getString("operationName");
            consumerId = args.getString("consumerId");
        }

        View v = inflater.inflate(R.layout.login_layout, container, true);

        // Must happen before the dialog window's content is set, which is why it is done while the
        // view is created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        config = GlobalApplication.getInstance().getAppConfig();

        if (config != null) {
            // Owner-assigned membership shows the member id label and field.
            if (config.getMemberType() != null && config.getMemberType().equals("ownerAssigned")) {
                ((TextView) v.findViewById(R.id.label_member_id)).setVisibility(View.VISIBLE);
                ((EditText) v.findViewById(R.id.txt_member_id)).setVisibility(View.VISIBLE);
            }

            txtLogin = v.findViewById(R.id.txt_login_email);
            txtPassword = v.findViewById(R.id.txt_login_password);
            Button btnLogin = v.findViewById(R.id.btn_login);
            btnLogin.setOnClickListener(this);

            TextView btnForgotPassword = v.findViewById(R.id.btn_forgot_password);
            btnForgotPassword.setOnClickListener(new ForgotPasswordListener(txtLogin));

            // The sign-up label and button appear and respond only when sign-up is enabled.
            if (LoginUtils.isSignUpEnabled()) {
                ((TextView) v.findViewById(R.id.label_signup)).setVisibility(View.VISIBLE);
                Button btnSignup = v.findViewById(R.id.btn_signup);
                btnSignup.setVisibility(View.VISIBLE);
                btnSignup.setOnClickListener(this);
            }
        }

        localize(v);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the requestor created in onCreate.
        requestor.destroy();

        if (loginDisposable != null) {
            loginDisposable.dispose();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog d = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog. Otherwise the window
        // is made full width, with its height fitted to the content.
        if (d != null) {
            d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Must be called before a login completes for the listener to be notified.
     */
    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }
}
