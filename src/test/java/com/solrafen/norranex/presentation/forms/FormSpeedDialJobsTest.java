/*
 * Drives the form screen's speed dial and back button against the stub server, with a signed-in
 * user set up fresh for each test. copyOfTemplate has the server copy a template into the user's
 * forms and returns the copy's id. open builds a form activity and waits until its first text
 * field shows; type and tap act as the user would. fromDb runs Room reads and writes off the main
 * thread. Each test checks its result in started intents, dialogs, the database or the server's
 * report list.
 */
package com.solrafen.norranex.presentation.forms;

import static com.solrafen.norranex.presentation.ScreenTestSupport.signedInUser;
import static com.solrafen.norranex.presentation.ScreenTestSupport.startServer;
import static com.solrafen.norranex.presentation.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.leinardi.android.speeddial.FabWithLabelView;
import com.norranex.forms.R;
import com.norranex.stubserver.StubServer;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.datalayer.local.NorranexFormsDb;
import com.solrafen.norranex.datalayer.local.entities.AutoSaveFormData;
import com.solrafen.norranex.datalayer.local.entities.DraftReport;
import com.solrafen.norranex.datalayer.remote.ServerApiImpl;
import com.solrafen.norranex.datalayer.repository.report.my.ApiReportDataStore;
import com.solrafen.norranex.datalayer.repository.report.my.ReportQuery;
import com.solrafen.norranex.presentation.autosaveformdata.AutoSaveFormDataActivity;
import com.solrafen.norranex.presentation.autosaveformdata.AutoSaveFormDataAdapter;
import com.solrafen.norranex.presentation.autosaveformdata.AutoSaveFormDataFragment;
import com.solrafen.norranex.presentation.forms.linear.LineralFormForTemplateActivity;
import com.solrafen.norranex.presentation.pdf.PDFViewActivity;
import com.solrafen.norranex.presentation.workplace.reports.ReportSortType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * A form of My forms and a template in preview, driven through the form screen's speed dial and back button:
 * drafts, autosaved copies, the report preview, a submit stopped by the expired trial, and "Save and use".
 */
@RunWith(RobolectricTestRunner.class)
public class FormSpeedDialJobsTest {
    private StubServer server;
    /**
     * Set by signedInUser in start, so server copies and autosaved rows are made for this user.
     */
    private UserLoginInfo user;

    @Before
    public void start() {
        server = startServer();
        user = signedInUser();
    }

    @After
    public void stop() {
        server.stop();
    }

    private long copyOfTemplate(String id, String name) {
        // blockingGet waits for the server's reply on the test thread; the app id comes back as a
        // String and is parsed because the form screens take a long id.
        return Long.parseLong(new ServerApiImpl().copyFormAndTemplates(id, name, String.valueOf(user.getId()))
                .blockingGet().getResult().getAppId());
    }

    private static EditText firstField(Activity activity) {
        List<EditText> fields = new ArrayList<>();
        collectFields(activity.getWindow().getDecorView(), fields);
        // Null means no visible field is laid out yet, which open waits on.
        return fields.isEmpty() ? null : fields.get(0);
    }

    /** The form's shown text fields, in layout order. */
    private static void collectFields(View view, List<EditText> fields) {
        // Only fields that are shown are counted, so fields on pages off screen are skipped, and
        // an EditText's own children are not searched.
        if (view instanceof EditText && view.isShown()) {
            fields.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            // Children are visited in index order, depth first, which gives layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectFields(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // The first shown field appears only once the form's config has loaded from the server.
        waitFor(() -> firstField(activity) != null);
        return activity;
    }

    private static LineralFormForTemplateActivity openForm(long formId, boolean preview) throws InterruptedException {
        // The title is fixed because every test here uses template 105, "Customer Feedback
        // Survey".
        return open(LineralFormForTemplateActivity.class, LineralFormForTemplateActivity.Companion.intentFor(
                RuntimeEnvironment.getApplication(), formId, "Customer Feedback Survey", preview, -1));
    }

    /**
     * Types into a field as the keyboard does (the field ignores setText, which marks a program's change), and waits as
     * long as its controller does before it hands the value on.
     */
    private static void type(EditText field, String text) {
        field.getText().append(text);
        // Advancing the main looper's clock by 800 ms runs the work posted to run within that
        // time, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    /** Runs a read or write of the app's database off the main thread, as Room requires. */
    private static <T> T fromDb(Callable<T> call) {
        try {
            // Each call uses a new single-thread executor, and get blocks until the call ends; any
            // failure comes back wrapped in IllegalStateException.
            return Executors.newSingleThreadExecutor().submit(call).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A speed dial item is a FabWithLabelView, so the click has to go to its inner fab.
     */
    private static void tap(Activity activity, int fabItem) {
        ((FabWithLabelView) activity.findViewById(fabItem)).getFab().performClick();
    }

    @Test
    public void aSavedDraftReopensWithTheTypedValue() throws Exception {
        long formId = copyOfTemplate("105", "Customer Feedback Survey");
        LineralFormForTemplateActivity form = openForm(formId, false);
        type(firstField(form), "Ann Lee");
        tap(form, R.id.fab_item_save_draft);
        // The draft id becomes non-null only once the save has finished.
        waitFor(() -> form.getCurrentDraftId() != null);

        FormForDraftsReportActivity draft = open(FormForDraftsReportActivity.class,
                FormForDraftsReportActivity.Companion.intentFor(form, formId, form.getCurrentDraftId()));
        assertEquals("Ann Lee", firstField(draft).getText().toString());
    }

    @Test
    public void anAutosavedCopyIsListedAndRestoresIntoTheForm() throws Exception {
        long formId = copyOfTemplate("105", "Customer Feedback Survey");
        LineralFormForTemplateActivity form = openForm(formId, false);
        type(firstField(form), "Ann Lee");
        // Pressing back with a typed value shows a dialog, and its positive button leads to an
        // autosaved copy, which the wait below confirms by counting the copies stored for this
        // form.
        form.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> fromDb(() -> NorranexFormsDb.Companion.get(form).autoSaveFormDataDao().getCount(formId)) > 0);

        LineralFormForTemplateActivity again = Robolectric.buildActivity(LineralFormForTemplateActivity.class,
                LineralFormForTemplateActivity.Companion.intentFor(form, formId, "Customer Feedback Survey", false, -1))
                .setup().get();
        // Reopening a form that has autosaved copies offers them in an AppCompat dialog, a
        // different class from the framework AlertDialog, hence the instanceof check.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        // Idling runs the activity-for-result start that the dialog's button posts.
        shadowOf(Looper.getMainLooper()).idle();
        // This one intent is used both to build the list and to deliver the list's result back to
        // the form.
        Intent listIntent = shadowOf(again).getNextStartedActivityForResult().intent;

        AutoSaveFormDataActivity list = Robolectric.buildActivity(AutoSaveFormDataActivity.class, listIntent).setup().get();
        RecyclerView rows = list.findViewById(R.id.autofill_recycler_view);
        waitFor(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        // Picking a row finishes the list with a result.
        assertTrue(list.isFinishing());
        // The list and the form are built separately, so the list's result code and data are
        // handed to the form by hand.
        shadowOf(again).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // firstField can be null while the form rebuilds with the restored copy, so it is checked
        // before its text is read.
        waitFor(() -> firstField(again) != null && "Ann Lee".equals(firstField(again).getText().toString()));
    }

    @Test
    public void aRenamedAutosavedCopyShowsItsNewNameAtOnce() throws Exception {
        // The autosaved row is inserted straight into the database for form 7, owned by the user,
        // because only the list is under test here.
        fromDb(() -> NorranexFormsDb.Companion.get(RuntimeEnvironment.getApplication()).autoSaveFormDataDao().insert(
                new AutoSaveFormData(null, "Autosaved", null, 7L, new Date(),
                        new AutoSaveFormData.Owner(user.getUserGuid(), (long) user.getId()))));
        AutoSaveFormDataActivity list = Robolectric.buildActivity(AutoSaveFormDataActivity.class,
                AutoSaveFormDataActivity.Companion.intentFor(RuntimeEnvironment.getApplication(), user.getId(), 7L))
                .setup().get();
        RecyclerView rows = list.findViewById(R.id.autofill_recycler_view);
        waitFor(() -> rows.getChildCount() == 1);
        // the row's swipe menu item "Rename" opens this dialog
        ((AutoSaveFormDataFragment) list.getSupportFragmentManager().findFragmentById(R.id.content_frame))
                .openRenameDialog(((AutoSaveFormDataAdapter) rows.getAdapter()).getData(0));
        // The dialog opened by openRenameDialog is the latest one shown, and it is an AppCompat
        // dialog.
        androidx.appcompat.app.AlertDialog rename = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.rename_dialog_edit_text)).setText("Before trip");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row's name must change without the list being reopened.
        waitFor(() -> "Before trip".equals(((TextView) rows.getChildAt(0).findViewById(R.id.item_name)).getText().toString()));
    }

    @Test
    public void previewReportOpensTheServersPdfOfTheForm() throws Exception {
        LineralFormForTemplateActivity form = openForm(copyOfTemplate("105", "Customer Feedback Survey"), false);
        type(firstField(form), "Ann Lee");
        // Preview report asks for the form's PDF and then starts PDFViewActivity with its URL in
        // the app_pdf_url extra.
        tap(form, R.id.fab_item_preview_report);
        Intent[] pdf = new Intent[1];
        waitFor(() -> (pdf[0] = shadowOf(form).getNextStartedActivity()) != null);
        assertEquals(PDFViewActivity.class.getName(), pdf[0].getComponent().getClassName());
        try (InputStream in = new URL(pdf[0].getStringExtra("app_pdf_url")).openStream()) {
            // Reading the first four bytes from that URL checks that the server serves a real PDF
            // there, since every PDF begins with "%PDF".
            assertEquals("%PDF", new String(in.readNBytes(4)));
        }
    }

    @Test
    public void aSubmitStoppedByTheExpiredTrialShowsTheTrialDialogAndSendsNothing() throws Exception {
        LineralFormForTemplateActivity form = openForm(copyOfTemplate("105", "Customer Feedback Survey"), false);
        // The form opens with a dialog of its own; it is kept in opened so the wait below can tell
        // a new dialog from it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog opened = ShadowAlertDialog.getLatestAlertDialog();
        opened.dismiss();
        List<EditText> fields = new ArrayList<>();
        collectFields(form.getWindow().getDecorView(), fields);
        // The first three shown fields are filled before the submit, and a form with fewer than
        // three shown fields would throw here.
        type(fields.get(0), "Ann Lee");
        type(fields.get(1), "ann@example.com");
        type(fields.get(2), "5");
        tap(form, R.id.fab_item_submit);
        // The wait ends when any dialog other than the one shown on opening is the latest.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != opened);
        assertEquals(form.getString(R.string.trial_expiration_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The user's reports, first page of ten sorted by date, must be empty, which shows the
        // stopped submit sent nothing.
        assertEquals(0, new ApiReportDataStore(new ServerApiImpl()).getReports(new ReportQuery(String.valueOf(user.getId()),
                ReportSortType.DATE, 0, 10, null, null)).blockingGet().get().getReports().size());
    }

    @Test
    public void saveAndUseFromAPreviewLeavesADraftOfTheUsersCopy() throws Exception {
        // The template's own id is opened with preview true, so no user copy exists before the
        // save.
        LineralFormForTemplateActivity preview = openForm(105, true);
        type(firstField(preview), "Ann Lee");
        tap(preview, R.id.fab_item_save_draft);
        waitFor(() -> preview.getCurrentDraftId() != null);
        DraftReport draft = fromDb(() -> NorranexFormsDb.Companion.get(preview).draftsReportDao().loadById(preview.getCurrentDraftId()));
        // The draft must belong to the copy made by Save and use, whose id the screen now returns
        // from getFormId, and not to template 105.
        assertNotEquals("105", draft.getFormId());
        assertEquals(String.valueOf(preview.getFormId()), draft.getFormId());
        // The latest alert dialog carries the save template success message.
        assertEquals(preview.getString(R.string.save_template_success),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
