/*
 * Shows a dialog where the signed-in user edits their name, email and password and sends the
 * change to the server. onCreateView fills the name and email fields from the global user info,
 * sets the localized labels and wires the save button. A click validates the fields and locks the
 * dialog. It then sends a UserUpdateCommand on the io scheduler and passes the reply on the main
 * thread to a LoginResponseHandler. That handler's listener either unlocks the dialog on error, or
 * dismisses it and forwards the new UserLoginInfo. onDestroy disposes any update still in flight.
 */
package com.solrafen.norranex.ui.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.interfaces.LoginListener;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.network.NorranexApiClient;
import com.solrafen.norranex.network.commands.UserUpdateCommand;
import com.solrafen.norranex.network.responses.UserLoginResponse;
import com.solrafen.norranex.ui.BasicLoginResponseHandler;
import com.solrafen.norranex.ui.LoginResponseHandler;
import com.solrafen.norranex.utils.LoginUtils;
import com.solrafen.norranex.utils.Utils;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

public class UpdateUserFragment extends DialogFragment {

    Config config = null;

    /**
     * Told about the updated login info only after a successful save; when null, the dialog just
     * dismisses and shows the success toast.
     */
    @Nullable
    private LoginListener loginListener;

    EditText txtUserName;
    EditText txtEmail;
    Button btnSave = null;

    private NewNorranexRequestor requestor;

    /**
     * Set in onSubscribe so onDestroy can dispose a request that is still running and stop its
     * callbacks from reaching a fragment that no longer exists.
     */
    private Disposable updateDisposable;

    /**
     * Reads btnSave on its last line, so it must run after onCreateView has looked up the button,
     * as it does there.
     */
    private void localize(View view) {
        TextView txtUserNameLabel;
        TextView txtEmailAddressLabel;
        TextView txtPasswordLabel;
        TextView txtPasswordVerifyLabel;
        TextView txtOldPasswordLabel;

        txtUserNameLabel = view.findViewById(R.id.textView1);
        txtUserNameLabel.setText(Utils.getLocalString("userNamePlaceholder"));
        txtEmailAddressLabel = view.findViewById(R.id.textView2);
        txtEmailAddressLabel.setText(Utils.getLocalString("emailAddressPlaceholder"));
        txtPasswordLabel = view.findViewById(R.id.textView3);
        txtPasswordLabel.setText(Utils.getLocalString("newPasswordPlaceholder"));
        txtPasswordVerifyLabel = view.findViewById(R.id.textView5);
        txtPasswordVerifyLabel.setText(Utils.getLocalString("newPasswordVerifyPlaceholder"));
        txtOldPasswordLabel = view.findViewById(R.id.textView4);
        txtOldPasswordLabel.setText(Utils.getLocalString("oldpasswordPlaceholder"));
        btnSave.setText(Utils.getLocalString("saveButton"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestor = new NewNorranexRequestor();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View mainView;
        mainView = inflater.inflate(R.layout.update_user, container, false);
        // A window feature can only be requested before the dialog's content is set, so this
        // happens here, before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Any exception during setup is logged and swallowed. The inflated view is still returned,
        // possibly with the button unwired or the fields not filled in.
        try {
            config = GlobalApplication.getInstance().getAppConfig();
            btnSave = mainView.findViewById(R.id.btn_save);
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.hideKeyboard(view.getContext(), view);
                    // Disabling the button and making the dialog non-cancelable blocks a second
                    // submit or a dismissal while the request runs. Every path that ends without
                    // success (validation failure, handler onError) restores both.
                    view.setEnabled(false);
                    UpdateUserFragment.this.setCancelable(false);
                    //validate inputs
                    String password = ((TextView) mainView.findViewById(R.id.txt_signup_password)).getText().toString();
                    String verifyPassword = ((TextView) mainView.findViewById(R.id.txt_signup_verify_password)).getText().toString();
                    String oldPassword = ((TextView) mainView.findViewById(R.id.txt_current_password)).getText().toString();
                    String email = ((TextView) mainView.findViewById(R.id.txt_signup_email)).getText().toString();
                    String name = ((TextView) mainView.findViewById(R.id.txt_signup_username)).getText().toString();
                    // An empty result means the inputs passed; any other text is shown as a toast
                    // and the dialog is unlocked for editing. The old password is not part of this
                    // check.
                    String error = LoginUtils.validateUserCredentials(email, name, password, verifyPassword);
                    if (!error.isEmpty()) {
                        Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                        view.setEnabled(true);
                        UpdateUserFragment.this.setCancelable(true);
                        return;
                    }
                    // The handler's listener decides the outcome. onError only unlocks the dialog.
                    // onLogin dismisses first, then shows the success toast and forwards the info.
                    final LoginResponseHandler loginResponseHandler = new LoginResponseHandler(getActivity(), email, new BasicLoginResponseHandler.LoginResponseListener() {
                        @Override
                        public void onError() {
                            view.setEnabled(true);
                            UpdateUserFragment.this.setCancelable(true);
                        }

                        @Override
                        public void onLogin(UserLoginInfo info) {
                            UpdateUserFragment.this.dismiss();
                            Toast.makeText(getActivity(), Utils.getLocalString("updateLoginSuccessMessage", "Your profile was updated successfully."), Toast.LENGTH_LONG).show();
                            if (loginListener != null) {
                                loginListener.onLogin(info);
                            }
                        }
                    });

                    // The command goes to the processor URL for the current user's ID and carries
                    // all five field values as typed.
                    String url = NorranexApplication.getInstance().getProcessorUrl();
                    UserUpdateCommand cmd = new UserUpdateCommand.Builder(url)
                            .setUserId(GlobalApplication.getInstance().getUserInfo().getID())
                            .setNewEmail(email)
                            .setNewPassword(password)
                            .setOldPassword(oldPassword)
                            .setNewName(name)
                            .build();
                    // subscribeOn runs the call on an io thread wherever it appears in the chain,
                    // and observeOn delivers onSuccess/onError on the main thread so the handler
                    // can touch views.
                    NorranexApiClient.getInstance().execute(cmd)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new SingleObserver<UserLoginResponse>() {

                                @Override
                                public void onSubscribe(Disposable d) {
                                    updateDisposable = d;
                                }

                                @Override
                                public void onSuccess(UserLoginResponse s) {
                                    loginResponseHandler.parseResponse(s.getData());
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Transport failures go to the same handler as server replies,
                                    // so both end in the listener above.
                                    loginResponseHandler.onError(e);
                                }
                            });
                }
            });
            // Name and email start with the current values; the three password fields are left as
            // the layout defines them.
            txtUserName = mainView.findViewById(R.id.txt_signup_username);
            txtUserName.setText(GlobalApplication.getInstance().getUserInfo().getName());
            txtEmail = mainView.findViewById(R.id.txt_signup_email);
            txtEmail.setText(GlobalApplication.getInstance().getUserInfo().getEmail());

            localize(mainView);
        } catch (Exception e) {
            Timber.e(e, "On update user form");
        }
        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requestor.destroy();
        if (updateDisposable != null) {
            updateDisposable.dispose();
        }
    }
}
