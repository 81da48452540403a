/*
 * Builds one form page with a field of every family, drives each field through its controller,
 * then serialises the collected SFormValue and checks the JSON. Setup loads the app from the stub
 * server, installs the generated config and starts HostActivity. For each control it makes a
 * controller captioned by the control's name, creates and sets that controller's initial value,
 * and listens for changes that store the value again in formValue. The tests type, click dialogs
 * or hand results to the controllers by reflection, then read values back from formValue or from
 * submitted(). Two tests use the older view classes directly instead of controllers.
 */
package com.solrafen.norranex.groupcontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.solrafen.norranex.presentation.ScreenTestSupport.waitFor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import com.norranex.forms.R;
import com.norranex.stubserver.StubServer;
import com.solrafen.norranex.config.controls.TextInput;
import com.solrafen.norranex.config.values.SNumericValue;
import com.solrafen.norranex.presentation.ScreenTestSupport;
import com.solrafen.norranex.application.AbstractAppModule;
import com.solrafen.norranex.application.AppLoadRequest;
import com.solrafen.norranex.application.AppLoaderFactoryImpl;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.network.NewNorranexRequestor;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.text.Editable;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.controls.AdvancedLabel;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.parsers.ConfigParser;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SListValue;
import com.solrafen.norranex.config.values.SDocumentValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.SVideoValue;
import com.solrafen.norranex.groupcontrol.GObservable;
import com.solrafen.norranex.groupcontrol.controllers.MultiChoiceController;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.groupcontrol.theme.GcSettings;
import com.solrafen.norranex.groupcontrol.theme.GcSettingsKt;
import com.solrafen.norranex.groupcontrol.theme.GcThemeProvider;
import com.solrafen.norranex.json.factories.SValueToJsonFactory;
import com.solrafen.norranex.presentation.forms.linear.NorranexFormsValueFactory;
import com.solrafen.norranex.storage.InternalStorageProvider;
import com.solrafen.norranex.ui.view.SBundle;
import com.solrafen.norranex.ui.view.SNumberInputView;
import com.solrafen.norranex.config.controls.DocumentUploadInput;
import com.solrafen.norranex.config.values.SPdfFormValue;
import com.solrafen.norranex.config.database.orm.SaveFormValueHelper;
import com.solrafen.norranex.config.database.orm.SaveFormValueRecord;
import com.solrafen.norranex.ui.view.documentinput.SDocumentInputView;
import android.webkit.MimeTypeMap;
import java.io.RandomAccessFile;


import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

/**
 * A form of each field family, built as NorranexFormPresenterBase.addField builds it
 * (ControllerFactory, NorranexFormsValueFactory, setValue), filled through the controllers, and
 * read back as the JSON submit sends (SValueToJsonFactory).
 */
@RunWith(RobolectricTestRunner.class)
public class FormFieldsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One control of each kind, all on page p1. The ids become the keys of the controllers map,
     * and anErasedNumberLeavesTheOlderNumberViewEmpty reads index 2, the qty input, by position.
     */
    private static final String[] FIELDS = {
            "{'controlType':'TextInput','controlId':'name','name':'name','dataType':'text','scrollable':'0'}",
            "{'controlType':'TextInput','controlId':'email','name':'email','dataType':'email','scrollable':'0'}",
            "{'controlType':'TextInput','controlId':'qty','name':'qty','dataType':'number','scrollable':'0','maxLength':100}",
            "{'controlType':'DatetimeInput','controlId':'due','name':'due','dataType':'date'}",
            "{'controlType':'MultipleChoiceList','controlId':'colour','name':'colour','required':'1','allowAddOptions':'0','options':['Red','Blue']}",
            "{'controlType':'BooleanInput','controlId':'agree','name':'agree','type':'checkbox','yesValue':'Y','noValue':'N'}",
            "{'controlType':'PhotoInput','controlId':'photo','name':'photo','allowMemos':0}",
            "{'controlType':'DrawingInput','controlId':'sketch','name':'sketch'}",
            "{'controlType':'AudioInput','controlId':'memo','name':'memo','maxDuration':60,'quality':'medium'}",
            "{'controlType':'LocationInput','controlId':'where','name':'where','addressParameterName':'a',"
                    + "'includeMapImage':'0','latitudeParameterName':'lat','longitudeParameterName':'lng'}",
            "{'controlType':'BarCodeInput','controlId':'code','name':'code','imageParameterName':'codeImage'}",
            "{'controlType':'MultilineEntry','controlId':'rows','name':'rows','controls':[]}",
            "{'controlType':'VideoInput','controlId':'clip','name':'clip','maxDuration':60,'quality':'medium'}",
            "{'controlType':'DocumentUploadInput','controlId':'doc','name':'doc','documentType':'any','useForImport':true}",
    };

    /** The form's host, an activity that asks for runtime permissions as the form screens do. */
    public static class HostActivity extends RxPermissionDispatcherActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate, so every view created from here on uses the
            // app's theme.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }

    private ActivityController<HostActivity> host;
    private Activity activity;
    private UniversalForm form;
    /**
     * Controllers by control id, filled during setup; the helpers look fields up here.
     */
    private final Map<String, ViewController> controllers = new HashMap<>();
    /**
     * The form's values as a presenter would hold them: each value is added during setup and added
     * again by the listener whenever its controller reports a change.
     */
    private SFormValue formValue;

    private StubServer server;

    @Before
    public void buildForm() throws Exception {
        // an app loaded from the server (fonts, strings), then running this form's config
        server = ScreenTestSupport.startServer();
        Context context = RuntimeEnvironment.getApplication();
        new AppLoaderFactoryImpl().create(context, NewNorranexRequestor.getSharedInstance(),
                new AppLoadRequest(101, 0)).load();
        // The config is set after the load, so this form's config is the one in force when the
        // activity and controllers are built.
        Config config = formConfig("fields", "Fields", FIELDS);
        ((AbstractAppModule) GlobalApplication.getInstance().getAppModule()).setConfig(config);

        host = Robolectric.buildActivity(HostActivity.class).setup();
        activity = host.get();
        form = (UniversalForm) config.getTabs().get(0);
        GcSettings settings = GcSettingsKt.getGroupControlSettings(activity);
        // The factory gets the group-control theme and settings for this activity, so fields are
        // built and styled as on a form screen.
        ControllerFactory factory = new ControllerFactory(activity, new GcThemeProvider().getTheme(activity, settings), settings);
        formValue = new SFormValue(form.getControlId());
        for (Control control : form.getPages().get(0).getControls()) {
            AdvancedLabel label = new AdvancedLabel();
            label.setText(control.getName());
            ViewController controller = factory.getViewController(
                    new FieldConfiguration("g", label, Collections.singletonList(control)));
            // The initial value depends on the controller's kind and is both set on the controller
            // and registered in formValue, so every field has an entry even if never touched; the
            // first test shows an untouched table still stays out of the JSON.
            SValue value = NorranexFormsValueFactory.Companion.create(controller);
            controller.setValue(value);
            formValue.addControlValue(value);
            // Only GObservable controllers report changes; for the rest, formValue keeps the value
            // object set above.
            if (controller instanceof GObservable) {
                // what NorranexFormPresenterBase.onValueChanged stores (its formulas aside)
                ((GObservable) controller).setSViewListener(new SViewListener() {
                    @Override
                    public boolean wantReceive() {
                        return true;
                    }

                    @Override
                    public void onValueChanged(SValue changed) {
                        formValue.addControlValue(changed);
                    }
                });
            }
            controllers.put(controller.getControlId(), controller);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** An app configuration in the server's theme, with one form tab of one page holding the controls. */
    public static Config formConfig(String tabId, String name, String... pageControls) throws Exception {
        // Starts from the stub server's theme resource, so colours and fonts match the served app,
        // then overrides the app identity fields.
        JsonObject c;
        try (Reader theme = new InputStreamReader(FormFieldsTest.class.getResourceAsStream("/stubserver/theme.json"),
                StandardCharsets.UTF_8)) {
            c = JsonParser.parseReader(theme).getAsJsonObject();
        }
        c.remove("_comment");
        c.addProperty("appDbId", 900);
        c.addProperty("appId", "app-900");
        c.addProperty("appVersion", "1");
        c.addProperty("language", "en");
        c.addProperty("requestProcessorUrl", "http://127.0.0.1:1/processor");
        c.addProperty("appName", name);
        c.addProperty("appState", "0");
        c.addProperty("forceUpdate", 0);
        JsonArray controls = new JsonArray();
        for (String control : pageControls) {
            // Each control is parsed on its own; Gson's JsonParser.parseString is lenient, so the
            // single-quoted JSON used throughout these tests is accepted.
            controls.add(JsonParser.parseString(control));
        }
        JsonObject page = new JsonObject();
        page.addProperty("pageId", "p1");
        page.add("controls", controls);
        JsonArray pages = new JsonArray();
        pages.add(page);
        JsonObject tab = new JsonObject();
        // One UniversalFormTab with the single page p1, which callers reach as getTabs().get(0)
        // and getPages().get(0).
        tab.addProperty("tabType", "UniversalFormTab");
        tab.addProperty("tabId", tabId);
        tab.addProperty("tabName", name);
        tab.addProperty("title", name);
        tab.add("pages", pages);
        JsonArray tabs = new JsonArray();
        tabs.add(tab);
        c.add("tabs", tabs);
        // The JSON is written back out to a string, so the test config goes through the app's own
        // ConfigParser.
        return ConfigParser.parse(c.toString());
    }

    /**
     * Returns root itself when it is of the type, otherwise the first match among its children in
     * depth-first order, or null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first view, depth-first, that has a click listener, so the tappable part of a
     * field is reached without knowing its layout.
     */
    private static View clickable(View root) {
        if (root.hasOnClickListeners()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = clickable(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void type(String controlId, String text) {
        // as the keyboard types: setText is taken as the app's own change and not stored
        Editable typed = find(controllers.get(controlId).getView(), EditText.class).getText();
        typed.replace(0, typed.length(), text);
        // Idling the main looper runs any posted change handling before the test reads values.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean valid(String controlId) throws Exception {
        Object controller = controllers.get(controlId);
        // validate is looked up by reflection on the controller's runtime class, since the map
        // holds the common ViewController type; a controller with no public no-argument validate
        // makes getMethod throw NoSuchMethodException.
        return (Boolean) controller.getClass().getMethod("validate").invoke(controller);
    }

    /** The result an activity hands back to the field that started it. */
    private void result(String controlId, Bundle args, Intent data) throws Exception {
        // Every result is keyed by control id and reports RESULT_OK; args carries extras such as
        // activityResultType, which tell the field which option produced the result.
        SBundle result = new SBundle(controlId);
        result.setResultCode(Activity.RESULT_OK);
        result.setBundle(args);
        result.setData(data);
        Object controller = controllers.get(controlId);
        // onActivityResult taking an SBundle is found by reflection on the controller's runtime
        // class and called with the built result.
        controller.getClass().getMethod("onActivityResult", SBundle.class).invoke(controller, result);
    }

    private Map<String, JsonObject> submitted() {
        // The adapter factory is built from the form config. The JSON has a data array of objects,
        // each with a controlId and a value, and it is indexed by controlId, so a later entry with
        // the same id would replace an earlier one.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new SValueToJsonFactory(form)).create();
        String json = gson.toJson(formValue);
        JsonArray data = JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("data");
        Map<String, JsonObject> byId = new HashMap<>();
        for (JsonElement e : data) {
            JsonObject o = e.getAsJsonObject();
            byId.put(o.get("controlId").getAsString(), o);
        }
        return byId;
    }

    private File file(String name) throws Exception {
        // Files come from JUnit's TemporaryFolder and are deleted after each test; newFile throws
        // if the name was already created in the same test.
        return tmp.newFile(name);
    }

    @Test
    public void everyFieldFilledThroughItsControllerIsSubmitted() throws Exception {
        type("name", "Ann Lee");
        type("email", "ann@example.com");
        type("qty", "42");

        // Tapping the date field opens a DatePickerDialog; the test takes the latest dialog, sets
        // a date and presses the positive button as a user would.
        clickable(controllers.get("due").getView()).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getDatePicker().updateDate(2026, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The choice list is handed a value directly through valueChanged rather than through its
        // UI, with one chosen option and an empty set of data-source items.
        SListValue choice = new SListValue("colour");
        choice.setData(new LinkedHashSet<>(Collections.singletonList("Blue")));
        choice.setDataSourceItems(new LinkedHashSet<>());
        ((MultiChoiceController) controllers.get("colour")).valueChanged(choice);

        // One click turns the checkbox on, which the config maps to its yesValue "Y".
        find(controllers.get("agree").getView(), CompoundButton.class).performClick();

        Bundle photo = new Bundle();
        // activityResultType tells the photo field the result comes from its camera option, and
        // EXTRA_OUTPUT names the file the picture was to be written to.
        photo.putString("activityResultType", "takePhotoOption");
        photo.putString(MediaStore.EXTRA_OUTPUT, file("photo.jpg").getAbsolutePath());
        result("photo", photo, null);

        Bundle draw = new Bundle();
        draw.putString("activityResultType", "drawPhotoOption");
        result("sketch", draw, new Intent().putExtra("image_uri", file("sketch.png").getAbsolutePath()));

        // The audio and location results carry an empty extras bundle, with everything in the
        // Intent.
        result("memo", new Bundle(), new Intent().setData(Uri.fromFile(file("memo.m4a"))));

        result("where", new Bundle(), new Intent().putExtra("latitude", 51.5).putExtra("longitude", -0.12)
                .putExtra("address", "1 Quay St"));

        // The barcode result uses the SCAN_RESULT and SCAN_RESULT_FORMAT extras; the code comes
        // back under value.codeData in the JSON.
        result("code", new Bundle(), new Intent().putExtra("SCAN_RESULT", "4006381333931")
                .putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        // Lets any result handling posted to the main thread finish before the JSON is built.
        shadowOf(Looper.getMainLooper()).idle();

        Map<String, JsonObject> sent = submitted();
        assertEquals("Ann Lee", sent.get("name").get("value").getAsString());
        assertEquals("ann@example.com", sent.get("email").get("value").getAsString());
        // qty is sent as a number, so getAsInt reads 42 from the typed text.
        assertEquals(42, sent.get("qty").get("value").getAsInt());
        // Only checks that a date was sent, not the format of its text.
        assertFalse(sent.get("due").get("value").getAsString().isEmpty());
        assertEquals("Blue", sent.get("colour").get("value").getAsString());
        assertEquals("Y", sent.get("agree").get("value").getAsString());
        // The photo field only has to be present; the shape of its value is not inspected.
        assertTrue(sent.containsKey("photo"));
        assertTrue(sent.get("sketch").get("value").getAsString().endsWith("sketch.png"));
        assertTrue(sent.get("memo").get("value").getAsString().endsWith(".m4a"));
        assertEquals("1 Quay St", sent.get("where").getAsJsonObject("value").get("address").getAsString());
        assertEquals("4006381333931", sent.get("code").getAsJsonObject("value").get("codeData").getAsString());
        // nothing was entered in the table
        assertFalse(sent.containsKey("rows"));
    }

    @Test
    public void invalidEntriesFailTheirFieldsValidation() throws Exception {
        // An address without a domain fails validation, and a complete one passes.
        type("email", "ann@");
        assertFalse(valid("email"));
        type("email", "ann@example.com");
        assertTrue(valid("email"));

        // qty has maxLength 100, yet the three-character "250" fails while "99" passes, so for a
        // number field the limit is checked against the value, not the text length.
        type("qty", "250");
        assertFalse(valid("qty"));
        type("qty", "99");
        assertTrue(valid("qty"));
    }

    @Test
    public void aDrawingShowsInItsField() throws Exception {
        // the PNG that DrawActivity hands back
        File png = file("drawing.png");
        // A 40 by 30 solid blue bitmap is written as PNG, a lossless format that ignores the
        // quality value of 100, giving the field a real image to decode.
        Bitmap drawing = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        drawing.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            drawing.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        View field = controllers.get("sketch").getView();
        // The field view becomes the activity's content, so it is attached to a window like a
        // field on screen.
        activity.setContentView(field);
        Bundle draw = new Bundle();
        draw.putString("activityResultType", "drawPhotoOption");
        result("sketch", draw, new Intent().putExtra("image_uri", png.getAbsolutePath()));

        ImageView thumb = field.findViewById(R.id.thumb);
        // The thumbnail appears after the result is handled, so the test polls until the ImageView
        // holds a BitmapDrawable.
        waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aRecordedVideoGetsItsOwnThumbnail() throws Exception {
        // the camera app's recording; the field keeps it as clip.mp4, where the device's decoder finds its frame
        File recording = file("recording.mp4");
        Files.write(recording.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The shadow retriever answers only for paths it was given data for, so metadata and a
        // frame are registered under the kept path, not the temporary recording. The frame time
        // 1_000_000 is in microseconds, one second, half the 2000 ms duration.
        String kept = InternalStorageProvider.getInstance().getAppStorage().media().newFile("clip.mp4").getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(kept, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(kept, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(kept, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addFrame(kept, 1_000_000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));

        result("clip", new Bundle(), new Intent().setData(Uri.fromFile(recording)));

        // The thumbnail path is read from the value the listener stored in formValue, and the file
        // there must be non-empty.
        String thumbnail = ((SVideoValue) formValue.getValueByControlId("clip")).getThumbnail();
        assertNotNull(thumbnail);
        assertTrue(new File(thumbnail).length() > 0);
    }

    @Test
    public void aDocumentPickedFromCloudStorageLandsInItsField() throws Exception {
        // the system's chooser, which hands the pick on to a document provider
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        IntentFilter choosing = new IntentFilter(Intent.ACTION_CHOOSER);
        choosing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chooser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chooser, choosing);

        clickable(controllers.get("doc").getView()).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // From cloud storage
        // the user allows storage access
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Answers the pending permission request with a grant, using the request code and
        // permissions the activity asked with.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Cycles the activity through pause and resume, as happens on returning from the
        // permission dialog, before reading the started activity.
        host.pause().resume().postResume();

        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The started intent is the chooser, and the intent it wraps in EXTRA_INTENT must be
        // ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File picked = file("invoice.pdf");
        // The picked file gets a few bytes, so the document the field ends up with can be checked
        // as non-empty.
        Files.write(picked.toPath(), "%PDF-1.4".getBytes(StandardCharsets.US_ASCII));
        result("doc", new Bundle(), new Intent().setData(Uri.fromFile(picked)));

        // The document's path is set some time after the result, so the test polls formValue until
        // it is there.
        waitFor(() -> ((SDocumentValue) formValue.getValueByControlId("doc")).getPath() != null);
        assertTrue(new File(((SDocumentValue) formValue.getValueByControlId("doc")).getPath()).length() > 0);
    }

    /** The older field views: a number the user erases is no longer the field's value. */
    @Test
    public void anErasedNumberLeavesTheOlderNumberViewEmpty() {
        // Index 2 of the page's controls is the qty number input.
        SNumberInputView view = (SNumberInputView) SNumberInputView.createView(activity,
                (TextInput) form.getPages().get(0).getControls().get(2));
        view.setValue(new SNumericValue("qty", BigDecimal.TEN));
        // After a value of ten, clearing the text must empty the view's value instead of keeping
        // the old number.
        view.getText().clear();
        assertTrue(view.getValue().isEmpty());
    }

    /** The older field views: a PDF too large to take leaves the current one and its editor's saved data. */
    @Test
    public void aTooLargePdfKeepsTheEditorsSavedData() throws Exception {
        // The second control's id is the PDF field's id "pdf" followed by "pdfFormEditor", and a
        // saved record under that id stands for the editor's data that must survive.
        Config config = formConfig("docs", "Docs",
                "{'controlType':'DocumentUploadInput','controlId':'pdf','name':'pdf','documentType':'PDF'}",
                "{'controlType':'TextInput','controlId':'pdfpdfFormEditor','name':'editor','dataType':'text','scrollable':'0'}");
        ((AbstractAppModule) GlobalApplication.getInstance().getAppModule()).setConfig(config);
        SDocumentInputView view = SDocumentInputView.createView(activity, (DocumentUploadInput) config.getControlById("pdf"));
        SPdfFormValue current = SPdfFormValue.createEmpty();
        current.setPath(file("current.pdf").getAbsolutePath());
        current.setEmpty(false);
        view.setValue(current);
        SaveFormValueRecord saved = new SaveFormValueRecord();
        saved.setFormId("pdfpdfFormEditor");
        saved.setDataSourceItemPrimaryKey("");
        saved.setFormValue(new SFormValue("pdfpdfFormEditor"));
        SaveFormValueHelper helper = SaveFormValueHelper.getHelper(activity);
        helper.save(saved);

        File large = file("large.pdf");
        try (RandomAccessFile sparse = new RandomAccessFile(large, "rw")) {
            // 130 * 1024 * 1024 + 1 gives 136314881 bytes; setLength extends the file to that size
            // without writing any content.
            sparse.setLength(130L * 1024 * 1024 + 1);
        }
        // Maps the pdf extension to application/pdf in the shadow MimeTypeMap, so the file's type
        // is known when the view checks it.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        view.getImpl().setResultFile(large);

        assertEquals(current.getPath(), view.getValue().getPath());
        assertNotNull(helper.selectOne("pdfpdfFormEditor", ""));
        helper.close();
    }
}
