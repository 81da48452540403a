/*
 * Takes a star rating and a text for a business in a dialog. The blocking requestor.addReview call
 * runs on an RxJava I/O thread, and its outcome comes back on the main thread. The requestor and
 * the business must be set before the dialog is built, since the business name is the title. As in
 * the other dialogs, OK keeps the dialog open until the send succeeds. The subscription is
 * disposed in onDestroy.
 */
package com.solrafen.norranex.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.Address;
import com.solrafen.norranex.config.controls.Business;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.utils.Utils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Reviews a business (a rating of 1 to 5 stars and a text) at its first address; once the server
 * has the review, the callback runs.
 */
public class AddReviewFragment extends DialogFragment {

    private NewNorranexRequestor requestor;
    private Business business;
    private Runnable callback;
    /**
     * The subscription of the latest send, or null when nothing has been sent.
     */
    private Disposable disposable;

    public void setRequestor(NewNorranexRequestor requestor) {
        this.requestor = requestor;
    }

    public void setBusiness(Business business) {
        this.business = business;
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        final RatingBar ratingBar = new RatingBar(getActivity());
        ratingBar.setNumStars(5);
        // Whole steps with five stars, so the rating is one of 0, 1, 2, 3, 4 or 5.
        ratingBar.setStepSize(1f);
        LinearLayout.LayoutParams ratingParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(ratingBar, ratingParams);
        final EditText text = new EditText(getActivity());
        text.setHint(Utils.getLocalString("reviewPlaceholder", "Your review"));
        layout.addView(text);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(business.getName())
                .setView(layout)
                .setPositiveButton(Utils.getLocalString("okButton", "Ok"), null)
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), null)
                .create();
        // The dialog stays open until the review is sent; a review needs at least one star.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            final float rating = ratingBar.getRating();
            // With no stars, or a business without addresses, pressing OK does nothing.
            if (rating < 1f || business.getAddresses().isEmpty()) {
                return;
            }
            // Unlike the rating, the text may be empty.
            final String review = text.getText().toString().trim();
            // The review is placed at the coordinates of the business's first address.
            final Address address = business.getAddresses().get(0);
            // The user id is read on the main thread, before the work moves to the I/O thread.
            final int userId = GlobalApplication.getInstance().getUserInfo().getID();
            v.setEnabled(false);
            // The value addReview returns only marks success; an exception becomes the error
            // branch. In RxJava 2, fromCallable also treats a null return as an error.
            disposable = Single.fromCallable(() -> requestor.addReview(userId, rating, review, business.getName(),
                            address.getLatitude(), address.getLongitude()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // The result can arrive after the activity has saved its state, when a
                        // plain dismiss would throw.
                        dismissAllowingStateLoss();
                        if (callback != null) {
                            callback.run();
                        }
                    }, e -> {
                        // Enabled again so the user can retry; the error's message is shown as a
                        // toast.
                        v.setEnabled(true);
                        Toast.makeText(dialog.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    });
        }));
        return dialog;
    }

    @Override
    public void onDestroy() {
        // Stops a pending result from reaching the listeners once the fragment is gone; the call
        // on the I/O thread is not undone.
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }
}
