/*
 * Drives a form with a table field end to end in a Robolectric activity. The app is loaded from
 * the stub server, a config with a caption and the table is installed, and the form is pushed
 * through the FormManager into FormHost. Each row is added by tapping the caption, filling the row
 * form's first visible EditText and saving from the options menu, while the captions "1 item" and
 * "2 items" track the count. At the end the form value is taken from its fragment and serialised
 * with SValueToJsonFactory, to check that both rows were sent in order.
 */
package com.solrafen.norranex.groupcontrol.screens;

import static com.solrafen.norranex.presentation.ScreenTestSupport.shows;
import static com.solrafen.norranex.presentation.ScreenTestSupport.startServer;
import static com.solrafen.norranex.presentation.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.norranex.stubserver.StubServer;
import com.solrafen.norranex.application.AbstractAppModule;
import com.solrafen.norranex.application.AppLoadRequest;
import com.solrafen.norranex.application.AppLoaderFactoryImpl;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.groupcontrol.ui.FormFieldsTest;
import com.solrafen.norranex.navigation.FormManager;
import com.solrafen.norranex.navigation.NavigationAction;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.json.factories.SValueToJsonFactory;
import com.solrafen.norranex.presentation.forms.AppExitBehaviour;
import com.solrafen.norranex.presentation.forms.BaseFormsActivity;
import com.solrafen.norranex.presentation.forms.HasFormValue;
import com.solrafen.norranex.presentation.forms.linear.FormPresenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import kotlin.jvm.functions.Function0;
import kotlin.Unit;

/**
 * A form with a table field, opened in a form screen as LineralFormForTemplateActivity opens a loaded form: rows
 * are added through the row form, listed on the table screen and sent with the form.
 */
@RunWith(RobolectricTestRunner.class)
public class TableScreenTest {

    /**
     * One row page holding a caption and a single text input, so each saved row carries exactly
     * one value, which is read back as row[0] at the end.
     */
    private static final String TABLE = "{'controlType':'MultilineEntry','controlId':'rows','ctrlGroupId':'g','name':'rows',"
            + "'pages':[{'pageId':'r','controls':["
            + "{'controlType':'AdvancedLabel','controlId':'itemTitle','ctrlGroupId':'r','text':'Item'},"
            + "{'controlType':'TextInput','controlId':'item','ctrlGroupId':'r','name':'item','dataType':'text','scrollable':'0'}]}]}";

    /** A form screen whose form is the one already loaded. */
    public static class FormHost extends BaseFormsActivity {
        /**
         * Left empty so the activity opens no form of its own; the test pushes one through the
         * FormManager.
         */
        @Override
        public void handleCreate(Bundle extras) {
        }

        @Override
        public void restoreState(Bundle state) {
        }

        @Override
        public AppExitBehaviour exitFromForm(Function0<Unit> onFinish) {
            return null;
        }
    }

    private StubServer server;

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly, or
     * null if none does; contentEquals compares against any CharSequence, so styled text matches
     * too.
     */
    private static TextView text(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first EditText that isShown, which means it and all its ancestors
     * are visible and it is attached, so hidden inputs are passed over.
     */
    private static EditText editText(View root) {
        if (root instanceof EditText && root.isShown()) {
            return (EditText) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the field captioned so. */
    private static void tap(FormHost form, String caption) {
        // Climbs from the caption's TextView to the nearest ancestor that has a click listener,
        // since the caption itself may not be clickable; if the caption is not found, view is null
        // and this line throws.
        View view = text(form.getWindow().getDecorView(), caption);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Fills the row form that is open and saves it. */
    private static void saveRow(FormHost form, String item) throws InterruptedException {
        // The row form opens after the tap, so this waits until both its caption and a visible
        // input are on screen.
        waitFor(() -> shows(form.getWindow().getDecorView(), "Item") && editText(form.getWindow().getDecorView()) != null);
        Editable typed = editText(form.getWindow().getDecorView()).getText();
        // Edits the Editable in place, as typing does, replacing any earlier text from index 0 to
        // its end.
        typed.replace(0, typed.length(), item);
        shadowOf(form).clickMenuItem(103); // Save
    }

    @Test
    public void twoRowsAreListedAndSent() throws Exception {
        server = startServer();
        new AppLoaderFactoryImpl().create(RuntimeEnvironment.getApplication(), NewNorranexRequestor.getSharedInstance(),
                new AppLoadRequest(101, 0)).load();
        // Builds a form tab with id "order", which is the id pushed below, holding a caption and
        // the table in the same group.
        Config config = FormFieldsTest.formConfig("order", "Order",
                "{'controlType':'AdvancedLabel','controlId':'rowsTitle','ctrlGroupId':'g','text':'Order lines'}", TABLE);
        ((AbstractAppModule) GlobalApplication.getInstance().getAppModule()).setConfig(config);
        FormHost form = Robolectric.buildActivity(FormHost.class).setup().get();
        View screen = form.getWindow().getDecorView();

        // what LineralFormForTemplateActivity.openForm does with a loaded form
        Bundle args = new Bundle();
        args.putSerializable("presenter_class", FormPresenter.class);
        args.putString("controlId", "order");
        args.putString("title_key", "Order");
        args.putLong("form_id_key", 900);
        args.putBoolean("is_preview_key", false);
        FormManager forms = GlobalApplication.getInstance().getAppFormManager();
        // The form is pushed into tab "0", which is created and made the default first.
        forms.addTab("0");
        forms.setDefaultTab("0");
        forms.pushForm("order", new SFormValue("order"), NavigationAction.DEFAULT, args);
        waitFor(() -> shows(screen, "Order lines"));

        tap(form, "Order lines");
        saveRow(form, "Pens");
        // After the first row is saved, the table field's summary reads "1 item".
        waitFor(() -> shows(screen, "1 item"));

        // A second tap now opens the row list, which shows "Pens"; its add menu item opens an
        // empty row form for the second row.
        tap(form, "Order lines");
        waitFor(() -> shows(screen, "Pens"));
        shadowOf(form).clickMenuItem(com.norranex.forms.R.id.add);
        saveRow(form, "Paper");
        waitFor(() -> shows(screen, "Pens") && shows(screen, "Paper"));
        // the rows in the theme's text colour (#212121)
        assertEquals(0xFF212121, text(screen, "Paper").getCurrentTextColor());

        // Going back from the list returns to the form, whose summary now counts both rows.
        form.onBackPressed();
        waitFor(() -> shows(screen, "2 items"));
        // The form value is read from the fragment tagged norranexFormsFragment, which must
        // implement HasFormValue.
        SFormValue value = ((HasFormValue) form.getSupportFragmentManager().findFragmentByTag("norranexFormsFragment"))
                .getFormValue();
        // Serialises the form value as the submit does, with the adapter factory built from the
        // config's first tab, the "order" form.
        String json = new GsonBuilder().registerTypeAdapterFactory(
                new SValueToJsonFactory((UniversalForm) config.getTabs().get(0))).create().toJson(value);
        // Scans the data array for the table's entry; each row is an object whose "row" array
        // starts with the typed item value.
        for (JsonElement e : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("data")) {
            if ("rows".equals(e.getAsJsonObject().get("controlId").getAsString())) {
                JsonArray rows = e.getAsJsonObject().getAsJsonArray("values");
                assertEquals(2, rows.size());
                // Index 1 must be "Paper", so rows keep the order in which they were added.
                assertEquals("Paper", rows.get(1).getAsJsonObject().getAsJsonArray("row").get(0)
                        .getAsJsonObject().get("value").getAsString());
                return;
            }
        }
        // Reached only when no entry has the controlId "rows"; the JSON is included to show what
        // was sent instead.
        throw new AssertionError("the table was not sent: " + json);
    }
}
