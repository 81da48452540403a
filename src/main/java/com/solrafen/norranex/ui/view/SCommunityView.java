/*
 * Shows a paged list of community questions and lets a logged-in user ask a new one. createView
 * builds the view, sets its requestor and starts the first load. loadQuestions resets the adapter
 * and page, and the scroll listener asks for further pages; both go through loadMore, which
 * fetches a page, turns its dates into local strings and shows a progress overlay meanwhile. The
 * fields page, totalQuestions and loading are shared by these paths and decide when another page
 * may be requested. Tapping a question pushes a form value that carries the question's id and
 * text.
 */
package com.solrafen.norranex.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.application.NorranexAppModule;
import com.solrafen.norranex.common.BaseAsyncHandler;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.config.controls.CommunityControl;
import com.solrafen.norranex.config.controls.DataType;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SQuestionsValue;
import com.solrafen.norranex.config.values.SResponseValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.AsyncHandler;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.network.transferobjects.CommunityQuestion;
import com.solrafen.norranex.network.transferobjects.CommunityQuestionsResult;
import com.solrafen.norranex.ui.adapters.QuestionArrayAdapter;
import com.solrafen.norranex.ui.fragments.AddQuestionFragment;
import com.solrafen.norranex.ui.view.styled.SystemButton;
import com.solrafen.norranex.utils.DateTimeUtils;
import com.solrafen.norranex.utils.Utils;
import com.solrafen.norranex.utils.ViewUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class SCommunityView extends RelativeLayout implements SView, AdapterView.OnItemClickListener {
    private String controlId;
    private ListView listView;
    private Activity activity;
    private View overlay;
    private QuestionArrayAdapter adapter;
    private NewNorranexRequestor requestor;
    /**
     * Zero-based page index sent to the requestor; it goes up before a scroll load and back down
     * if that load fails.
     */
    private int page = 0;
    private int pageSize = 10;
    /**
     * Total count reported by the first page's response; the scroll listener stops paging once the
     * adapter holds this many items.
     */
    private int totalQuestions = 0;
    /**
     * Stops the scroll listener from starting a second request while one is still in flight.
     */
    private boolean loading = false;
    private SQuestionsValue value;
    /**
     * Taken from the app preferences in createView; when true, renderList shows the explanation
     * dialog even if questions were returned.
     */
    private boolean isFirstTimeOpened = true;

    public SCommunityView(Context context, CommunityControl comminityControl) {
        super(context);
        activity = (Activity) context;
        controlId = comminityControl.getControlId();
        final LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
        layoutInflater.inflate(R.layout.community_layout, this, true);

        listView = findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Fires when the last visible row reaches the end of the list; e.g. with 25 questions
            // in total and 10 loaded, reaching the bottom raises page from 0 to 1 and fetches that
            // page.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //Check offset
                if ((firstVisibleItem + visibleItemCount) >= totalItemCount && adapter != null && adapter.getCount() < totalQuestions && !loading) {
                    //Presumably there is some more posts to load for the page
                    page++;
                    loadMore(new AsyncHandler<CommunityQuestionsResult>() {
                        @Override
                        public void onSuccess(CommunityQuestionsResult responseResult) {
                            // Later pages are appended to what is already shown, unlike the first
                            // load, which replaces the adapter's content.
                            adapter.addQuestions(responseResult.getQuestions());
                        }

                        @Override
                        public void onError(Exception e) {
                            // Undoes the increment so the next scroll asks for the same page
                            // again.
                            page--;
                        }
                    });
                }
            }
        });

        final SystemButton buttonQuestion = findViewById(R.id.button_question);
        // The ask button is hidden entirely when the control disables new discussions.
        buttonQuestion.setVisibility(comminityControl.getDisableAddDiscussions() ? GONE : VISIBLE);
        buttonQuestion.setText(Utils.getLocalString("askButton", "Ask"));
        buttonQuestion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null user and the EMPTY_USER marker both count as not logged in, and get a
                // dialog instead of the question form.
                if (GlobalApplication.getInstance().getUserInfo() == null || GlobalApplication.getInstance().getUserInfo() == UserLoginInfo.EMPTY_USER) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(Utils.getLocalString("loginFieldsHeader")).setPositiveButton(Utils.getLocalString("okButton"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    final AddQuestionFragment addQuestionFragment = new AddQuestionFragment();
                    addQuestionFragment.setRequestor(requestor);
                    // Once a question is added, the whole list is reloaded from page 0, so the new
                    // entry appears without merging it by hand.
                    addQuestionFragment.setCallback(new Runnable() {
                        @Override
                        public void run() {
                            loadQuestions();
                        }
                    });
                    addQuestionFragment.show(activity.getFragmentManager(), "question");
                }
            }
        });

        overlay = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.progress_overlay, this, false);
        overlay.setFocusableInTouchMode(true);
        overlay.setVisibility(GONE);
        // Added after the inflated layout, so it is drawn above the list and button and covers the
        // full view while a request runs.
        addView(this.overlay, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static SView createView(Context context, CommunityControl comminityControl, NewNorranexRequestor requestor) {
        final SCommunityView communityView = new SCommunityView(context, comminityControl);
        communityView.isFirstTimeOpened = isFirstTimeOpenTab();
        // The requestor must be set before loadQuestions, because loadMore calls it at once.
        communityView.setRequestor(requestor);
        communityView.loadQuestions();
        return communityView;
    }

    /**
     * Server dates come as US-format strings in GMT; each is parsed and written back in place as a
     * local date-time string.
     */
    private void fixDateTime(List<CommunityQuestion> communityQuestions) {
        DateFormat dateFormat = new SimpleDateFormat("M/d/yyyy h:m:s a", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        for (CommunityQuestion question : communityQuestions) {
            try {
                final Date date = dateFormat.parse(question.getDate());
                question.setDate(DateTimeUtils.convertDateToLocalString(date, DataType.DATETIME));
            } catch (ParseException e) {
                // A date that cannot be parsed is logged and left as it came.
                Timber.e(e.getMessage());
            }
        }
    }

    private void goneOverlay() {
        overlay.setVisibility(GONE);
    }

    private static boolean isFirstTimeOpenTab() {
        final NorranexAppModule appModule = NorranexApplication.getInstance().getAppModule();
        boolean isFirst = false;
        // Without an app module the flag stays false, so the explanation dialog appears only for
        // an empty list.
        if (appModule != null) {
            isFirst = appModule.getAppPrefsProvider().getAppPrefs().isCommunityTabFirstOpened();
        }
        return isFirst;
    }

    /**
     * loading is set before the request and cleared on success, on error and on a synchronous
     * throw, so the scroll trigger can fire again. afterLoad gets onSuccess, or onError after the
     * flag and the overlay are reset.
     */
    private void loadMore(final AsyncHandler<CommunityQuestionsResult> afterLoad) {
        showOverlay();
        try {
            loading = true;
            requestor.getQuestions(page, new BaseAsyncHandler<CommunityQuestionsResult>() {
                @Override
                public void onSuccess(CommunityQuestionsResult responseResult) {
                    fixDateTime(responseResult.getQuestions());
                    afterLoad.onSuccess(responseResult);
                    loading = false;
                    goneOverlay();
                }

                @Override
                public void onError(Exception e) {
                    Timber.e(e);
                    loading = false;
                    goneOverlay();
                    afterLoad.onError(e);
                }
            });
        } catch (Exception e) {
            Timber.e(e);
            goneOverlay();
            loading = false;
            afterLoad.onError(e);
        }
    }

    /**
     * Replaces the adapter rather than clearing it, so rows from an earlier load are dropped
     * before the first page arrives.
     */
    private void loadQuestions() {
        adapter = new QuestionArrayAdapter(getContext());
        listView.setAdapter(adapter);

        page = 0;


        /**
         * first load
         */
        loadMore(new AsyncHandler<CommunityQuestionsResult>() {
            @Override
            public void onSuccess(CommunityQuestionsResult responseResult) {
                renderList(responseResult.getQuestions());
                // The total is taken only from this first page; if the first load fails it stays
                // as before and the list stays empty.
                totalQuestions = responseResult.getTotal();
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    private void showOverlay() {
        overlay.setVisibility(VISIBLE);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    public NewNorranexRequestor getRequestor() {
        return requestor;
    }

    @Override
    public SQuestionsValue getValue() {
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

    @SuppressWarnings({"SuspiciousMethodCalls"})
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Reads the item through the list's current adapter, which is the one loadQuestions last
        // set.
        final CommunityQuestion questionItem = (CommunityQuestion) listView.getAdapter().getItem(position);
        final SResponseValue responseValue = new SResponseValue();
        // The fixed control id marks the pushed value as a selected question; the form is pushed
        // under this view's own control id.
        responseValue.setControlId("question-item");
        responseValue.setQuestionId(questionItem.getId());
        responseValue.setTextValue(questionItem.getText());
        final SFormValue formValue = new SFormValue(getControlId());
        formValue.addControlValue(responseValue);
        GlobalApplication.getInstance().getAppFormManager().pushForm(getControlId(), formValue);
    }

    protected void renderList(List<CommunityQuestion> responseList) {
        // The toast reports the size of the first page, not the total.
        Toast.makeText(getContext(), responseList.size() + " items loaded.", Toast.LENGTH_LONG).show();
        if (responseList.isEmpty() || isFirstTimeOpened) {
            // The control is looked up again by id in the app configuration; a blank title or
            // message falls back to a localized string.
            final CommunityControl communityControl = (CommunityControl) GlobalApplication.getInstance().getAppConfig().getControlById(controlId);
            String message = communityControl.getExplainCommunityMessage();
            if (StringUtils.isEmpty(message)) {
                message = Utils.getLocalString("initialDiscussionExplanationMessage");
            }
            String title = communityControl.getExplainCommunityTitle();
            if (StringUtils.isEmpty(title)) {
                title = Utils.getLocalString("initialDiscussionExplanationTitle");
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(message).setTitle(title)
                    .setPositiveButton(Utils.getLocalString("okButton", "OK"), null);
            builder.show();
        }
        // Fills the freshly created adapter with the first page, which later scroll loads extend.
        adapter.setQuestions(responseList);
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

    public void setValue(SQuestionsValue value) {

    }

    @Override
    public void setValue(SValue value) {
        // Casts the generic value; anything that is not an SQuestionsValue throws
        // ClassCastException here.
        setValue((SQuestionsValue) value);
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }
}
