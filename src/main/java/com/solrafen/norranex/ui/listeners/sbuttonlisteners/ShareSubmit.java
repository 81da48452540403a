/*
 * Runs the share action for a share button. execute starts an AsyncTask, first handing the start
 * to the parent's updateValue when the parent is a FormPresenterBase, otherwise starting it at
 * once. Unless the button is set to share predefined content only, the background step gathers
 * share items: an optional screenshot taken on the UI thread plus the non-empty values of
 * sharing-enabled controls. onPreExecute shows a progress dialog kept in the outer dialog field.
 * onPostExecute dismisses that dialog, then either opens ShareInputListActivity with the items or
 * launches a plain-text send chooser built from the button's email, subject and message.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.norranex.forms.R;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.ShareButton;
import com.solrafen.norranex.config.values.SFileValue;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.ui.activities.ShareInputListActivity;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.ui.view.form.FormPresenterBase;
import com.solrafen.norranex.utils.UserLoginInfoUtils;
import com.solrafen.norranex.utils.Utils;
import com.solrafen.norranex.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ShareSubmit implements Executor {

    private ShareButton shareButton;
    private SFormValue formValue;
    private Context context;
    private SView view;
    /**
     * Raw list of controls scanned in doInBackground, where each element is cast to Control.
     */
    private List buttons;

    /**
     * Set in onPreExecute and dismissed in onPostExecute; it stays null if showing the dialog
     * failed.
     */
    private ProgressDialog dialog;
    private SView parentView;

    public ShareSubmit(ShareButton shareButton, SView view, SFormValue formValue, List buttons, SView parentView) {
        this.shareButton = shareButton;
        this.formValue = formValue;
        this.view = view;
        // The view is cast to View to get its Context, so the SView passed in must be an Android
        // View. The screenshot step later casts this context to Activity.
        this.context = ((View) view).getContext();
        this.buttons = buttons;
        this.parentView = parentView;
    }

    @Override
    public void execute() {
        // The task start is wrapped in a Runnable so it can either be handed to the presenter's
        // updateValue or run immediately.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                new ShareAsyncTask().execute();
            }
        };
        if (parentView instanceof FormPresenterBase) {
            ((FormPresenterBase) parentView).updateValue(runnable);
        } else {
            runnable.run();
        }

    }

    private class ShareAsyncTask extends AsyncTask<Void, Void, ArrayList> {

        @Override
        protected ArrayList doInBackground(Void... voids) {
            // Stays empty in predefined-only mode, where onPostExecute does not use the list.
            ArrayList result = new ArrayList<>();

            if (!shareButton.isSharePredefinedOnly()) {
                ArrayList files = new ArrayList<>();

                if (shareButton.isAttachScreenshot()) {
                    try {
                        ScreenshotRunnable runnable = new ScreenshotRunnable();
                        final Activity activity = (Activity) context;
                        // The lock is taken before posting, so the notify in run cannot fall
                        // between the finished check and wait. The loop re-checks the flag in case
                        // of spurious wakeups.
                        synchronized (runnable) {
                            activity.runOnUiThread(runnable);
                            while (!runnable.isScreenshotFinished()) {
                                runnable.wait();
                            }
                        }
                        // The screenshot path is wrapped in an SFileValue so it travels in the
                        // same list as the control values.
                        SFileValue fileValue = new SFileValue();
                        fileValue.setPath(runnable.getScreenshot().getPath());
                        files.add(fileValue);
                    } catch (InterruptedException e) {
                        Timber.e(e.getMessage());
                        Toast.makeText(context, Utils.getLocalString("screenShotError",
                                "Error while taking screenshot"), Toast.LENGTH_LONG).show();
                    }
                }

                // Only sharing-enabled controls whose value in formValue exists and is not empty
                // are added, in the order of the buttons list.
                for (Control control : (List<Control>) buttons) {
                    if (control.isSharingEnabled()) {
                        SValue value = formValue.getValueByControlId(control.getControlId());
                        if (value != null && !value.isEmpty()) {
                            files.add(value);
                        }
                    }
                }
                result = files;
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList list) {
            try {
                // Dismissal errors are logged and swallowed so the share step still goes ahead.
                if (dialog != null) dialog.dismiss();
            } catch (Exception e) {
                Timber.e(e.getMessage());
            }
            if (!shareButton.isSharePredefinedOnly()) {
                Intent intent = new Intent(context, ShareInputListActivity.class);
                // The gathered list is passed under shareItems, together with the button's control
                // id under shareButtonId.
                intent.putExtra("shareItems", list);
                intent.putExtra("shareButtonId", shareButton.getControlId());
                context.startActivity(intent);
            } else {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{shareButton.getEmailAddress()});
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareButton.getSubject());
                // User tags in the configured message are replaced with the current user's info
                // before sending.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, UserLoginInfoUtils.replaceUserTags(shareButton.getMessage(), GlobalApplication.getInstance().getUserInfo()));
                context.startActivity(Intent.createChooser(sharingIntent, Utils.getLocalString("shareOptionsTitle", "Share")));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Indeterminate dialog with an empty title; if showing it fails, the error is
                // logged and dialog stays null.
                dialog = ProgressDialog.show(context, "",
                        context.getString(R.string.loadingLabel), true);
            } catch (Exception e) {
                Timber.e(e.getMessage());
            }
        }

        private class ScreenshotRunnable implements Runnable {

            /**
             * volatile so the waiting background thread sees the flag written on the UI thread.
             * The notify itself is still done under the same monitor the waiter uses.
             */
            private volatile boolean screenshotFinished = false;
            private File screenshot;

            private boolean isScreenshotFinished() {
                return screenshotFinished;
            }

            public File getScreenshot() {
                return screenshot;
            }

            @Override
            public void run() {
                // Captures the root view on the UI thread; the file is stored before the flag is
                // set, so the waiter reads a filled field.
                screenshot = ViewUtils.makeScreenShot(((View) view).getRootView());

                synchronized (this) {
                    screenshotFinished = true;
                    notify();
                }
            }
        }
    }
}
