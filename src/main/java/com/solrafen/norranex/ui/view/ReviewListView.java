/*
 * Shows the reviews of one business with their average rating, and offers a button to add a
 * review. setValue stores an SBusinessValue and calls refreshReviewList, which runs loadReviews
 * off the main thread and then fills the list adapter and the rating bar. loadReviews asks the
 * shared requestor for successive pages of review JSON for the business's first address, and
 * parseReviews turns each page into a BusinessReviews. The add button opens AddReviewFragment only
 * for a logged-in user, and the fragment's callback refreshes the list, so setValue must have run
 * before the button is pressed.
 */
package com.solrafen.norranex.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norranex.forms.R;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.config.controls.Address;
import com.solrafen.norranex.config.controls.Business;
import com.solrafen.norranex.config.controls.ReviewListControl;
import com.solrafen.norranex.config.values.SBusinessValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.network.transferobjects.Review;
import com.solrafen.norranex.network.transferobjects.User;
import com.solrafen.norranex.ui.adapters.ReviewArrayAdapter;
import com.solrafen.norranex.ui.fragments.AddReviewFragment;
import com.solrafen.norranex.utils.Utils;
import com.solrafen.norranex.utils.ViewUtils;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ReviewListView extends LinearLayout implements SView {

    ListView reviewListView;
    RatingBar averageRatingBar;
    TextView averageRatinglable;
    Button addReviewButton;
    private String controlId;
    private NewNorranexRequestor requestor;
    private SBusinessValue value;

    public ReviewListView(Context context) {
        super(context);
        // The inflated layout supplies the list, empty view, rating bar, label and button looked
        // up below, so each findViewById depends on that id existing in review_layout.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.review_layout, this);
        reviewListView = findViewById(R.id.review_list);
        // With an empty view set, the list shows that placeholder whenever the adapter has no
        // reviews, including before the first load.
        reviewListView.setEmptyView(findViewById(R.id.review_list_empty_view));
        averageRatingBar = findViewById(R.id.review_avg_rating);
        averageRatinglable = findViewById(R.id.review_avg_rating_txt);
        averageRatinglable.setText(Utils.getLocalString("reviewAvgRating", "Average rating:"));
        addReviewButton = findViewById(R.id.btn_add_review);
        addReviewButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserLoginInfo loginInfo = GlobalApplication.getInstance().getUserInfo();
                // Both a missing user info and the EMPTY_USER sentinel count as logged out, and
                // they get an alert instead of the review form.
                if (loginInfo == null || loginInfo == UserLoginInfo.EMPTY_USER) {
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getContext());
                    dlgAlert.setMessage(Utils.getLocalString("loginFieldsHeader"))
                            .setPositiveButton(Utils.getLocalString("okButton"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Cancelling only dismisses the alert; nothing else happens on
                                    // OK.
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = dlgAlert.create();
                    alert.show();
                } else {
                    AddReviewFragment fragment = new AddReviewFragment();
                    fragment.setRequestor(requestor);
                    // The business comes from the value given to setValue, and it is the one the
                    // new review is added to.
                    fragment.setBusiness(value.getBusiness());
                    fragment.setCallback(new Runnable() {
                        @Override
                        public void run() {
                            // After a review is posted, the reload fetches every page again so the
                            // new review and the new average appear.
                            refreshReviewList();
                        }
                    });
                    // The cast requires the view's context to be an Activity.
                    fragment.show(((Activity) getContext()).getFragmentManager(), "add_review_fragment");
                }
            };
        });
    }

    public static SView createView(Context context, NewNorranexRequestor requestor) {
        ReviewListView reviewListView = new ReviewListView(context);
        // The control id comes from the app config control "review-list", not from a parameter,
        // and the cast expects that control to be a ReviewListControl.
        reviewListView.setControlId(((ReviewListControl) GlobalApplication.getInstance().getAppConfig().getControlById("review-list")).getControlId());
        reviewListView.setRequestor(requestor);
        return reviewListView;
    }

    public static BusinessReviews loadReviews(Business business) {
        // Only the first address supplies coordinates, so a business with no addresses yields null
        // instead of a request.
        if (business.getAddresses().isEmpty()) {
            return null;
        }
        BusinessReviews results = null;
        try {
            Address businessAddress = business.getAddresses().get(0);

            results = new BusinessReviews();
            results.setReviews(new ArrayList<Review>());
            // The offset counts pages, not reviews: it is passed as 0, 1, 2 and so on, and is
            // incremented after each call.
            int offset = 0;
            do {
                String jsonReviews = NewNorranexRequestor.getSharedInstance().getReviews(
                        business.getName(),
                        businessAddress.getLatitude(),
                        businessAddress.getLongitude(),
                        offset++
                );
                BusinessReviews reviews = parseReviews(jsonReviews);
                // Each page overwrites the rating and the total, so the values from the last page
                // fetched are kept.
                results.setAverageRating(reviews.getAverageRating());
                results.setTotalReviews(reviews.getTotalReviews());
                results.getReviews().addAll(reviews.getReviews());
                // A page without reviews ends the loop too, as no later page can close the gap.
                if (reviews.getReviews().isEmpty()) {
                    break;
                }
            } while (results.getTotalReviews() > results.getReviews().size());
        } catch (Exception e) {
            // A failing request or parse is logged, and the reviews gathered from earlier pages
            // are still returned.
            Timber.e(e, "on load");
        }
        return results;
    }

    public static BusinessReviews parseReviews(String jsonReviews) throws JSONException {
        BusinessReviews reviews = new BusinessReviews();
        // Any missing required key throws JSONException, which loadReviews catches and logs.
        JSONObject root = new JSONObject(jsonReviews);
        JSONObject rootReviews = root.getJSONObject("reviews");
        reviews.setTotalReviews(rootReviews.getInt("total"));
        reviews.setAverageRating(rootReviews.getDouble("averageRating"));
        reviews.setReviews(new ArrayList<Review>());
        // A page with no "review" key yields an empty list, which ends the loading loop.
        if (rootReviews.has("review")) {
            Object reviewsObject = rootReviews.get("review");
            JSONArray jsonArray;
            // A single review can arrive as an object instead of an array; wrapping it in a
            // one-element array lets both forms share the loop below.
            if (reviewsObject instanceof JSONObject) {
                jsonArray = new JSONArray();
                jsonArray.put(reviewsObject);
            } else {
                jsonArray = (JSONArray) reviewsObject;
            }
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonReview = jsonArray.getJSONObject(i);
                Review review = new Review();
                // The date and the rating are stored as the strings received, not converted.
                review.setDate(jsonReview.getString("date"));
                review.setRating(jsonReview.getString("rating"));
                review.setText(jsonReview.getString("text"));
                User user = new User();
                JSONObject jsonUser = jsonReview.getJSONObject("user");
                user.setEmail(jsonUser.getString("email"));
                user.setId(jsonUser.getString("id"));
                user.setLocationName(jsonUser.getString("locationName"));
                user.setName(jsonUser.getString("name"));
                review.setUser(user);
                reviews.getReviews().add(review);
            }
        }
        return reviews;
    }

    private void refreshReviewList() {
        // loadReviews waits for every page, on the io scheduler, before the list is replaced. No
        // reviews can be loaded for a business without addresses: that null completes empty.
        final Business business = value.getBusiness();
        Maybe.fromCallable(() -> loadReviews(business))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(reviews -> {
                    // The adapter is rebuilt from the full loaded list on each refresh instead of
                    // being appended to.
                    ReviewArrayAdapter adapter = new ReviewArrayAdapter(getContext(), reviews.getReviews());
                    reviewListView.setAdapter(adapter);
                    // The average rating is a double, narrowed to float for the rating bar.
                    averageRatingBar.setRating((float) reviews.getAverageRating());
                });
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    public NewNorranexRequestor getRequestor() {
        return requestor;
    }

    @Override
    public SBusinessValue getValue() {
        return value;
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
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public void setRequestor(NewNorranexRequestor requestor) {
        this.requestor = requestor;
    }

    @Override
    public void setSViewListener(SViewListener sViewListener) {

    }

    public void setValue(SBusinessValue value) {
        this.value = value;
        // Every new value triggers a full reload of the reviews for its business.
        refreshReviewList();
    }

    @Override
    public void setValue(SValue value) {
        // A value of any other type throws ClassCastException; the typed overload runs, so both
        // setters reload the list.
        setValue((SBusinessValue) value);
    }

    @Override
    public void setViewEnabled(boolean isEnabled) {
        setEnabled(isEnabled);
    }

    @Override
    public void setVisible(boolean isVisible) {
        ViewUtils.setVisible(this, isVisible);
    }
}
