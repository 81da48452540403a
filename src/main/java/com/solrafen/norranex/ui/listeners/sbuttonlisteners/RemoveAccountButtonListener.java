/*
 * Deletes the signed-in user's account on the server after a yes/no confirmation. It reads the
 * current UserLoginInfo and stops if that is the EMPTY_USER instance. On Yes it sends a
 * UserRemoveCommand with the user's id to the processor URL through NorranexApiClient. Choosing No
 * only dismisses the dialog and sends no request.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.network.NorranexApiClient;
import com.solrafen.norranex.network.commands.UserRemoveCommand;
import com.solrafen.norranex.network.responses.UserRemoveResponse;
import com.solrafen.norranex.utils.Utils;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

public class RemoveAccountButtonListener implements Executor {

    private Context context;

    public RemoveAccountButtonListener(Context context) {
        this.context = context;
    }
    
    @Override
    public void execute() {
        final UserLoginInfo userLoginInfo = GlobalApplication.getInstance().getUserInfo();
        // == compares identity, so only the EMPTY_USER instance itself counts as signed out.
        if(userLoginInfo == UserLoginInfo.EMPTY_USER){
            return;
        }

        // The id is captured before the dialog opens, so the request targets the user who was
        // signed in at the time of the tap.
        final int userId = userLoginInfo.getID();

        new AlertDialog.Builder(context)
                .setMessage(Utils.getLocalString("removeAccountConfirmationMessage", "Do you really want to remove your account?"))
                .setPositiveButton(Utils.getLocalString("yesButton","Yes"),
                        (dialog, identifier) -> {
                            // The dialog is dismissed first, so it is gone before the request is
                            // built.
                            dialog.dismiss();

                            // The processor URL is read when Yes is tapped, not when the dialog is
                            // built.
                            String processorUrl = GlobalApplication.getInstance().getProcessorUrl();
                            UserRemoveCommand userRemoveCommand = new UserRemoveCommand.Builder(processorUrl)
                                    .setUserId(userId)
                                    .build();

                            // The request runs on the io scheduler and callbacks arrive on the
                            // main thread. Neither outcome changes local login state here; an
                            // error is logged and shown.
                            NorranexApiClient.getInstance().execute(userRemoveCommand)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(new SingleObserver<UserRemoveResponse>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onSuccess(UserRemoveResponse userRemoveResponse) {
                                            new StringBuilder()
                                                    .append("removeUser: ");
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            Timber.e(e);
                                            // The toast uses the context captured at construction
                                            // and runs on the main thread set by observeOn.
                                            Toast.makeText(context, Utils.getLocalString("error", "Unknown error"), Toast.LENGTH_LONG).show();
                                        }
                                    });
                        })
                .setNegativeButton(Utils.getLocalString("noButton","No"), (dialog, identifier) -> dialog.dismiss())
                .create()
                .show();
    }
}
