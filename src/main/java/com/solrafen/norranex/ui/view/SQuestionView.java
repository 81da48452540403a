/*
 * Shows a community question together with its responses and a button for adding a response. The
 * constructor inflates the layout, styles the question text, wires the Ask button, and places a
 * hidden progress overlay over everything. setValue stores the value, shows its text and calls
 * loadResponses. loadResponses shows the overlay, fetches the responses through the requestor,
 * rewrites each date from GMT into local text, fills the list and hides the overlay. The
 * requestor, which createView sets, and a value must both be present before the button is pressed
 * or responses load, because both are read there.
 */
package com.solrafen.norranex.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.common.BaseAsyncHandler;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.config.controls.CommunityQuestionControl;
import com.solrafen.norranex.config.controls.DataType;
import com.solrafen.norranex.config.values.SResponseValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.network.transferobjects.CommunityResponse;
import com.solrafen.norranex.ui.adapters.ResponseArrayAdapter;
import com.solrafen.norranex.ui.fragments.AddResponseFragment;
import com.solrafen.norranex.ui.view.styled.SystemButton;
import com.solrafen.norranex.utils.DateTimeUtils;
import com.solrafen.norranex.utils.StylingUtils;
import com.solrafen.norranex.utils.Utils;
import com.solrafen.norranex.utils.ViewUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

public class SQuestionView extends RelativeLayout implements SView {

    /**
     * The context is cast to Activity, so building this view with any other context throws
     * ClassCastException.
     */
    private Activity activity;
    private SResponseValue value;
    private ListView listView;
    /**
     * Null after construction until setRequestor runs. It is used by loadResponses and is also
     * handed to the add-response dialog.
     */
    private NewNorranexRequestor requestor;
    private String controlId;
    private TextView question;
    /**
     * Covers the whole view while responses load and is gone otherwise.
     */
    private View overlay;


    public SQuestionView(Context context, CommunityQuestionControl control) {
        super(context);
        activity = (Activity) context;
        controlId = control.getControlId();
        // Passing true for attachToRoot adds the layout's children directly to this view.
        activity.getLayoutInflater().inflate(com.norranex.forms.R.layout.question_layout, this, true);
        listView = findViewById(com.norranex.forms.R.id.list);
        question = findViewById(com.norranex.forms.R.id.question);
        Typeface typeface = StylingUtils.getAppTypeFace();
        question.setTypeface(typeface);
        question.setTextColor(NorranexApplication.getAppTheme().getForegroundColor());
        SystemButton button = findViewById(com.norranex.forms.R.id.button_question);
        button.setText(Utils.getLocalString("discResponseTitle", "Ask"));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserLoginInfo userInfo = GlobalApplication.getInstance().getUserInfo();
                // EMPTY_USER is compared by reference. A user who is not signed in gets a
                // login-prompt dialog instead of the response form.
                if (userInfo != null && userInfo != UserLoginInfo.EMPTY_USER) {
                    AddResponseFragment addResponseFragment = new AddResponseFragment();
                    // The dialog shares this view's requestor and question id, and its callback
                    // reloads the list once a response has been added.
                    addResponseFragment.setRequestor(requestor);
                    addResponseFragment.setQuestionId(value.getQuestionId());
                    addResponseFragment.setCallback(new Runnable() {
                        @Override
                        public void run() {
                            loadResponses();
                        }
                    });
                    addResponseFragment.show(activity.getFragmentManager(), "question");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(Utils.getLocalString("loginFieldsHeader"))
                            .setPositiveButton(Utils.getLocalString("okButton"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // The only button simply cancels the dialog.
                                    dialog.cancel();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });

        //create overlay
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching so it can be added with match-parent parameters. Because it
        // is added last, it is drawn above the earlier children.
        overlay = inflater.inflate(com.norranex.forms.R.layout.progress_overlay, this, false);
        overlay.setFocusableInTouchMode(true);
        overlay.setVisibility(GONE);
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static SView createView(Context context, CommunityQuestionControl control, NewNorranexRequestor requestor) {
        SQuestionView view = new SQuestionView(context, control);
        // The constructor leaves the requestor null, so this factory sets it before the view is
        // used.
        view.setRequestor(requestor);
        return view;
    }


    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    public void setRequestor(NewNorranexRequestor requestor) {
        this.requestor = requestor;
    }

    public NewNorranexRequestor getRequestor() {
        return requestor;
    }

    public void setValue(SResponseValue value) {
        // Keeps a clone made with this view's control id, and reads the question text from the
        // passed value. Every call starts a new network load.
        this.value = value.clone(controlId);
        question.setText(value.getTextValue());
        loadResponses();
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
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public SResponseValue getValue() {
        return value;
    }

    @Override
    public void setValue(SValue value) {
        setValue((SResponseValue) value);
    }

    /**
     * The listener is ignored, so this view never reports value changes.
     */
    @Override
    public void setSViewListener(SViewListener listener) {

    }

    private void showOverlay() {
        overlay.setVisibility(VISIBLE);
    }

    private void goneOverlay() {
        overlay.setVisibility(GONE);

    }

    private void loadResponses() {
        // The overlay is hidden again on success, on error, and when getResponses throws
        // synchronously.
        showOverlay();
        try {
            requestor.getResponses(value.getQuestionId(), new BaseAsyncHandler<List<CommunityResponse>>() {

                @Override
                public void onSuccess(List<CommunityResponse> responses) {
                    // Parses a month/day/year date with 12-hour time and an AM/PM marker, read as
                    // GMT. The US locale keeps the marker parseable whatever the device locale is.
                    DateFormat utcFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
                    utcFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                    for (CommunityResponse response : responses) {
                        try {
                            // Replaces each date with local DATETIME text. If parsing fails, the
                            // error is logged and that response keeps its original date string.
                            response.setDate(DateTimeUtils.convertDateToLocalString(utcFormat.parse(response.getDate()), DataType.DATETIME));
                        } catch (ParseException e) {
                            Timber.e(e.getMessage());
                        }
                    }

                    // The list is rendered even when some dates failed to parse.
                    renderList(responses);

                    goneOverlay();
                }

                @Override
                public void onError(Exception error) {
                    Timber.e(error);
                    goneOverlay();
                }
            });
        } catch (Exception e) {
            Timber.e(e);
            goneOverlay();
        }
    }

    protected void renderList(List<CommunityResponse> list) {
        // A count toast appears on every render, for example "3 items loaded." for three
        // responses.
        Toast.makeText(getContext(), list.size() + " items loaded.", Toast.LENGTH_LONG).show();
        // A new adapter replaces the previous list on each load.
        ResponseArrayAdapter adapter = new ResponseArrayAdapter(getContext(), list);
        listView.setAdapter(adapter);
    }

}
