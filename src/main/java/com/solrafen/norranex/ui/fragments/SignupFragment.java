/*
 * Shows a registration dialog that collects a username, an email, a password and, for
 * owner-assigned membership, a member id. onCreateView inflates the layout, wires two
 * tap-to-toggle checkboxes and the sign-up button, and localizes the labels. Submitting validates
 * the three credentials and builds a user-add command with app, device, app-state and location
 * data. The command runs on the IO scheduler, and the result is handed to a LoginResponseHandler
 * on the main thread. On success the dialog closes if it is still attached, and the listener set
 * through setListener receives the login info.
 */
package com.solrafen.norranex.ui.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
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
import com.solrafen.norranex.network.commands.UserAddCommand;
import com.solrafen.norranex.network.responses.UserLoginResponse;
import com.solrafen.norranex.ui.BasicLoginResponseHandler;
import com.solrafen.norranex.ui.LoginResponseHandler;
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
 * Custom dialog that displays signup form.
 */
public class SignupFragment extends DialogFragment {
    /**
     * Inflated root view.
     */
    private View rootView;
    /**
     * Notified with the login info after a successful registration. LoginFragment passes its own
     * login listener here, and it may be null.
     */
    private LoginListener listener;

    private NewNorranexRequestor requestor;
    /**
     * Assigned in onCreateView, while the submit handler reads a fresh config into a local of the
     * same name.
     */
    Config config;

    /**
     * Replaces the three field labels and the button text with localized strings looked up by key.
     */
    private void localize(View v) {
        ViewUtils.localizeView(v, R.id.textView1, "userNamePlaceholder");
        ViewUtils.localizeView(v, R.id.textView2, "sortEmailAddressHeader");
        ViewUtils.localizeView(v, R.id.textView3, "passwordPlaceholder");
        ViewUtils.localizeView(v, R.id.btn_signup, "signupButton");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Released again in onDestroy.
        requestor = new NewNorranexRequestor();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        View.OnClickListener dialogListener;

        // Not attached to the container, because the dialog hosts the returned view.
        rootView = inflater.inflate(R.layout.signup_layout, container, false);

        // Must run before the dialog window's content is set, so it is done during view creation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        try {

            config = GlobalApplication.getInstance().getAppConfig();
            Button btnSignup = rootView.findViewById(R.id.btn_signup);

            // CheckedTextView does not change its checked state when clicked, so this shared
            // listener flips it for both checkboxes.
            dialogListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckedTextView view = ((CheckedTextView) v);

                    view.setChecked(!view.isChecked());
                }
            };

            ((CheckedTextView) rootView.findViewById(R.id.checkBox_receive_emails)).setOnClickListener(dialogListener);

            ((CheckedTextView) rootView.findViewById(R.id.checkBox_use_location)).setOnClickListener(dialogListener);

            config = GlobalApplication.getInstance().getAppConfig();

            // Owner-assigned membership shows the member id label and field, which are otherwise
            // left as the layout defines them.
            if (config.getMemberType() != null && config.getMemberType().equals("ownerAssigned")) {
                ((TextView) rootView.findViewById(R.id.textView5)).setVisibility(View.VISIBLE);
                ((EditText) rootView.findViewById(R.id.txt_member_id)).setVisibility(View.VISIBLE);
            }

            btnSignup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    Utils.hideKeyboard(v.getContext(), v);

                    // Disabled to prevent duplicate registrations while a request is pending; it
                    // is re-enabled on a validation error or when the handler reports an error.
                    v.setEnabled(false);

                    try {

                        // The fields are looked up from rootView at click time rather than held in
                        // fields.
                        EditText txtEmail = SignupFragment.this.rootView.findViewById(R.id.txt_signup_email);

                        EditText txtPassword = SignupFragment.this.rootView.findViewById(R.id.txt_signup_password);

                        EditText txtUsername = SignupFragment.this.rootView.findViewById(R.id.txt_signup_username);

                        EditText txtMemberId = SignupFragment.this.rootView.findViewById(R.id.txt_member_id);

                        final String password = txtPassword.getText().toString();

                        final String username = txtUsername.getText().toString();

                        final String email = txtEmail.getText().toString();

                        // A non-empty result is a message for the user, and in that case nothing
                        // is sent.
                        String error = LoginUtils.validateUserCredentials(email, username, password);

                        if (!error.isEmpty()) {
                            Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                            v.setEnabled(true);
                            return;
                        }

                        // Registration responses go through the same handler type used for login,
                        // keyed by the entered username. Its callbacks dismiss the dialog, show a
                        // toast and notify the listener here.
                        final LoginResponseHandler responseHandler = new LoginResponseHandler(getActivity(), username,
                                new BasicLoginResponseHandler.LoginResponseListener() {
                                    @Override
                                    public void onLogin(UserLoginInfo loginInfo) {
                                        // The callback arrives asynchronously and may land after
                                        // the fragment is detached, when it has no fragment
                                        // manager to dismiss it and getActivity() is null.
                                        if (isAdded()) {
                                            dismiss();
                                        }
                                        if (getActivity() != null) {
                                            Toast.makeText(getActivity(),
                                                    Utils.getLocalString("signupSuccessMessage", "You have successfully registered"),
                                                    Toast.LENGTH_LONG).show();
                                        }
                                        if (null != listener) {
                                            listener.onLogin(loginInfo);
                                        }
                                    }

                                    // Re-enables the button so the user can correct the input and
                                    // retry.
                                    @Override
                                    public void onError() {
                                        v.setEnabled(true);
                                    }
                                });

                        final Config config = GlobalApplication.getInstance().getAppConfig();
                        final String appId = config.getAppId();

                        String memberId;

                        // An empty field is sent as null rather than an empty string. For example,
                        // a blank field gives null and "A12" gives "A12".
                        if (StringUtils.isEmpty(txtMemberId.getText())) {
                            memberId = null;
                        } else {
                            memberId = txtMemberId.getText().toString();
                        }

                        final String url = NorranexApplication.getInstance().getProcessorUrl();

                        // The location currently held by GlobalApplication is sent along with the
                        // account details.
                        final UserAddCommand userAddRequest = new UserAddCommand.Builder(url)
                                .setAppId(appId)
                                .setDeviceId(Utils.getDeviceId())
                                .setAppState(config.getAppState())
                                .setEmail(email)
                                .setPassword(password)
                                .setUserName(username)
                                .setMemberId(memberId)
                                .setLocation(GlobalApplication.getInstance().getLocation())
                                .build();

                        // Runs the request on the IO scheduler and delivers the result on the main
                        // thread, where the handler's callbacks show toasts and dismiss the
                        // dialog.
                        NorranexApiClient.getInstance()
                                .execute(userAddRequest)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(new SingleObserver<UserLoginResponse>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onSuccess(UserLoginResponse singleRegisterResponse) {
                                        responseHandler.parseResponse(singleRegisterResponse.getData());
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        responseHandler.onError(e);
                                    }
                                });

                    } catch (Exception e) {
                        // Errors while reading the form or building the request are only logged.
                        Timber.e(e, "On signup");
                    }
                }
            });

            localize(rootView);

        } catch (Exception e) {
            // Setup errors are logged, and the inflated view is still returned.
            Timber.e(e, "Signup activity");
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the requestor created in onCreate.
        requestor.destroy();
    }

    /**
     * Set before the dialog is shown so that a successful registration can be passed on.
     */
    public void setListener(LoginListener listener) {
        this.listener = listener;
    }
}
