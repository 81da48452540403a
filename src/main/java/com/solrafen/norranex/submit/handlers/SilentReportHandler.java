/*
 * Turns the reports of a form sent from the offline queue into a notification with a Share action.
 * handleResults gathers the complete reports of successful results and passes them here.
 * handleReports checks the form's sharing mode against the saved checkbox value, then wraps a
 * share chooser in a PendingIntent.
 */
package com.solrafen.norranex.submit.handlers;

import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.values.SBooleanValue;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.gcm.NorranexNotification;
import com.solrafen.norranex.gcm.NotificationChannelType;
import com.solrafen.norranex.ui.view.SharedReport;
import com.solrafen.norranex.utils.Utils;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * Offers the reports of a submission sent in the background (offline queue). No dialog can be
 * shown there: reports the form shares at once come as a notification with a share action; the
 * others stay on the server.
 */
public class SilentReportHandler extends ReportHandler {
    private final SFormValue formValue;
    private final UniversalForm universalForm;

    public SilentReportHandler(SFormValue formValue, UniversalForm universalForm) {
        this.formValue = formValue;
        this.universalForm = universalForm;
    }

    /**
     * Reads the checkbox the form names as its choice input from the submitted values. A blank id,
     * a missing value or a non-boolean value counts as unchecked.
     */
    private boolean isInputSelected() {
        String choiceId = universalForm.getBooleanInputForChoiceId();
        if (StringUtils.isNotBlank(choiceId)) {
            SValue value = formValue.getValueByControlId(choiceId);
            if (value instanceof SBooleanValue) {
                return ((SBooleanValue) value).isChecked();
            }
        }
        return false;
    }

    @Override
    void handleReports(List<SharedReport> reports) {
        // Only ALWAYS, or BY_INPUT_CHOICE with the box checked, goes on; every other mode returns
        // without a notification.
        if (!shareAtOnce(universalForm.getFormReportSharingMode(), isInputSelected())) {
            return;
        }
        Context context = GlobalApplication.getInstance().getAppContext();
        String formName = universalForm.getTitle();
        // The request code is the control id's hash, so reports of the same form map to one
        // PendingIntent. FLAG_UPDATE_CURRENT refreshes its extras with the newest links.
        PendingIntent share = PendingIntent.getActivity(context, formValue.getControlId().hashCode(),
                createShareIntent(formName, reports),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NorranexNotification.Builder builder = new NorranexNotification.Builder(context, NotificationChannelType.OFFLINE_SUBMIT)
                .setTitle(formName)
                .setMessage(Utils.getLocalString("reportReadyMessage", "The report of the sent form is ready."));
        // Action icons are not shown from Android 7 on; none is given.
        builder.notificationActions.add(new NotificationCompat.Action(0,
                Utils.getLocalString("shareReportButton", "Share"), share));
        // build() may give null; then nothing is shown.
        NorranexNotification notification = builder.build();
        if (notification != null) {
            notification.show(context);
        }
    }
}
