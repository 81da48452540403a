/*
 * Parses one app config whose only form tab holds a control of each family, then checks the parsed
 * classes, validation and formula recalculation against it. CONFIG embeds CONTROLS as the tab's
 * controls, and each test parses it afresh, so no test sees another's model or values. newValues
 * builds a starting value per control through SValueFactory. load installs storage and an app
 * module on GlobalApplication; the formula tests call it before creating
 * ControlValueFormulasManager. The last test swaps one field in CONFIG to make two formulas refer
 * to each other.
 */
package com.solrafen.norranex.config.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrafen.norranex.application.AppPrefsProvider;
import com.solrafen.norranex.application.NorranexAppModule;
import com.solrafen.norranex.application.UserCredentialsProvider;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.config.controls.dynamic.AdvancedControlDefaultForm;
import com.solrafen.norranex.config.parsers.ConfigParser;
import com.solrafen.norranex.config.values.SCountValue;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.SValueFactory;
import com.solrafen.norranex.config.values.mapper.SValueAdapter;
import com.solrafen.norranex.formulas.ControlValueFormulasManager;
import com.solrafen.norranex.formulas.tasks.FormulasCurrentThreadScheduler;
import com.solrafen.norranex.formulas.tasks.FormulasHandler;
import com.solrafen.norranex.storage.InternalStorageProvider;
import com.solrafen.norranex.storage.StorageConfiguration;
import com.solrafen.norranex.ui.validation.FormValidator;
import com.solrafen.norranex.ui.validation.ValidationResult;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each family of form controls parsed from a configuration, read back as the views read it, and the rules they carry. */
@RunWith(RobolectricTestRunner.class)
public class FormControlsTest {

    /**
     * One pure-blue colour object, reused for every theme colour entry in CONFIG.
     */
    private static final String COLOR = "{\"red\":0,\"green\":0,\"blue\":255}";
    /**
     * Control order and the indices the tests use: 0 email, 1 qty, 2 total, 3 count, 4 size, 5
     * send, 6 go, 7 more, 8 list. qty is enabled by a formula that compares Email with an empty
     * string. total doubles Qty. count runs from 2 to 5. size repeats S in its options.
     */
    private static final String CONTROLS = "["
            + "{\"controlType\":\"TextInput\",\"controlId\":\"email\",\"name\":\"Email\",\"scrollable\":\"0\",\"dataType\":\"email\",\"required\":\"1\"},"
            + "{\"controlType\":\"TextInput\",\"controlId\":\"qty\",\"name\":\"Qty\",\"scrollable\":\"0\",\"dataType\":\"numeric\",\"maxLength\":10,"
            + " \"useFormulaForEnable\":\"1\",\"formulaEnableType\":\"disable\",\"enableFormula\":\"<Email> = \\\"\\\"\"},"
            + "{\"controlType\":\"NumberCalculatedField\",\"controlId\":\"total\",\"name\":\"Total\",\"formula\":\"<Qty> * 2\"},"
            + "{\"controlType\":\"CountInput\",\"controlId\":\"count\",\"minValue\":2,\"maxValue\":5},"
            + "{\"controlType\":\"MultipleChoiceList\",\"controlId\":\"size\",\"selectionType\":\"multiple\",\"allowAddOptions\":\"0\","
            + " \"options\":[\"S\",\"M\",\"S\",\"L\"],\"delimiter\":\";\"},"
            + "{\"controlType\":\"SubmitButton\",\"controlId\":\"send\",\"title\":\"Send\",\"showMessages\":1},"
            + "{\"controlType\":\"NavigationButton\",\"controlId\":\"go\",\"navigationPath\":{\"controlId\":\"orders\"}},"
            + "{\"controlType\":\"UniversalFormButton\",\"controlId\":\"more\",\"title\":\"More\",\"formView\":{\"controls\":["
            + "  {\"controlType\":\"TextInput\",\"controlId\":\"note\",\"scrollable\":\"1\"}]}},"
            + "{\"controlType\":\"AdvancedListButton\",\"controlId\":\"list\",\"title\":\"Orders\",\"control\":{\"dataSourceId\":3}}]";
    /**
     * Data source 3 with its numeric field qty is the one that the list control's dataSourceId
     * names; its add form is built from that field. The app id a5 is also the key that load uses
     * for storage and prefs.
     */
    private static final String CONFIG = "{\"appDbId\":5,\"appId\":\"a5\",\"appVersion\":\"3\",\"language\":\"en\","
            + "\"requestProcessorUrl\":\"http://127.0.0.1/p\",\"appName\":\"Shop\",\"canvasSettings\":{\"width\":320,\"height\":480},"
            + "\"theme\":{\"viewTheme\":{\"backgroundColor\":" + COLOR + "},\"searchBarTheme\":{\"tintColor\":" + COLOR + "},"
            + "  \"navBarTheme\":{\"tintColor\":" + COLOR + "},\"tableTheme\":{\"sectionTextColor\":" + COLOR + ","
            + "  \"cellTheme\":{\"backgroundColor\":" + COLOR + ",\"altBackgroundColor\":" + COLOR + ",\"textColor\":" + COLOR
            + ",\"detailTextColor\":" + COLOR + "}}},"
            + "\"dataSources\":[{\"id\":3,\"name\":\"Orders\",\"fields\":[{\"Id\":\"qty\",\"Name\":\"Qty\",\"FieldType\":\"numeric\"}]}],"
            + "\"tabs\":[{\"tabType\":\"UniversalFormTab\",\"tabId\":\"shop\",\"tabName\":\"Shop\",\"title\":\"Shop\",\"controls\":" + CONTROLS + "}]}";

    /**
     * Tab 0 is the only tab and is parsed as a UniversalFormControl; the cast fails if it is
     * parsed as anything else.
     */
    private static UniversalFormControl form(Config config) {
        return (UniversalFormControl) config.getTabs().get(0);
    }

    /** Formulas read the controls, the user and the prefs of the loaded app: a module with just those, nobody signed in. */
    private static void load(Config config) {
        InternalStorageProvider.init(new StorageConfiguration.Builder(GlobalApplication.getInstance()).setAppKey("a5").build());
        // This proxy answers getUserInfo with the empty user and any other method with null.
        UserCredentialsProvider nobody = (UserCredentialsProvider) Proxy.newProxyInstance(
                UserCredentialsProvider.class.getClassLoader(), new Class<?>[] {UserCredentialsProvider.class},
                (proxy, method, args) -> "getUserInfo".equals(method.getName()) ? UserLoginInfo.EMPTY_USER : null);
        AppPrefsProvider prefs = new AppPrefsProvider(GlobalApplication.getInstance(), "a5");
        // Every method other than the three getters matched here returns null.
        GlobalApplication.getInstance().setAppModule((NorranexAppModule) Proxy.newProxyInstance(
                NorranexAppModule.class.getClassLoader(), new Class<?>[] {NorranexAppModule.class},
                (proxy, method, args) -> "getConfig".equals(method.getName()) ? config
                        : "getUserCredentialsProvider".equals(method.getName()) ? nobody
                        : "getAppPrefsProvider".equals(method.getName()) ? prefs : null));
    }

    /**
     * Controls for which the factory gives null get no entry, so getValueByControlId only finds
     * controls that hold a value.
     */
    private static SFormValue newValues(List<Control> controls) {
        SFormValue formValue = new SFormValue("shop");
        for (Control control : controls) {
            SValue value = SValueFactory.createNewSValue(control);
            if (value != null) {
                formValue.addControlValue(value);
            }
        }
        return formValue;
    }

    @Test
    public void eachFamilyIsReadIntoItsClass() {
        Config config = ConfigParser.parse(CONFIG);
        // The tab lists its controls directly rather than by page, and all of them land on page 0.
        List<Control> controls = form(config).getPages().get(0).getControls();

        assertEquals(DataType.EMAIL, ((TextInput) controls.get(0)).getDataType());
        MultipleChoiceList size = (MultipleChoiceList) controls.get(4);
        // The repeated S is dropped and the first-seen order is kept: S, M, S, L becomes S, M, L.
        assertEquals(Arrays.asList("S", "M", "L"), new ArrayList<>(size.getOptions()));
        assertEquals(MultipleChoiceList.SelectionType.MULTIPLE, size.getSelectionType());
        // The configured ';' delimiter comes back as '; ', with a trailing space.
        assertEquals("; ", size.getDelimiter());
        assertTrue(((SubmitButton) controls.get(5)).isShowMessages());
        // The id inside navigationPath becomes the id of the control the button refers to.
        assertEquals("orders", ((NavigationButton) controls.get(6)).getReferControlId());
        // a form button holds its own page of inputs
        UniversalFormControl more = (UniversalFormControl) controls.get(7);
        assertTrue(more.getPages().get(0).getControls().get(0) instanceof TextInput);
        // Controls nested inside a form button are indexed in the config too, so note is found by
        // its id.
        assertTrue(config.getControlById("note") instanceof TextInput);
        // a full-screen list: the page holds a launcher that opens the list, whose add form is built from the data source
        NorranexButton launcher = (NorranexButton) controls.get(8);
        // This is an identity check: the launcher wraps the very object that the config holds
        // under list.
        assertTrue(launcher.getWrappedControl() == config.getControlById("list"));
        // The add form's id is the list id plus _add. Its controls are named list_add-<field
        // id>-input and list_add-<field id>-label, here from the field qty.
        AdvancedControlDefaultForm addForm = (AdvancedControlDefaultForm) config.getControlById("list_add");
        TextInput qtyInput = (TextInput) addForm.getControlByControlId("list_add-qty-input");
        // The input takes NUMBER from the field's numeric FieldType, and the label takes the
        // field's Name, Qty.
        assertEquals(DataType.NUMBER, qtyInput.getDataType());
        assertEquals("Qty", ((Label) addForm.getControlByControlId("list_add-qty-label")).getText());
    }

    @Test
    public void requiredAndTypeRulesStopTheSubmitAtTheFirstBadInput() {
        Config config = ConfigParser.parse(CONFIG);
        List<Control> controls = form(config).getPages().get(0).getControls();
        // Only FormInput controls are passed to the validator.
        List<Control> inputs = new ArrayList<>();
        for (Control control : controls) {
            if (control instanceof FormInput) {
                inputs.add(control);
            }
        }
        SFormValue values = newValues(controls);
        // a counter starts at its minimum
        assertEquals("2", SValueAdapter.toString(values.getValueByControlId("count")));

        ValidationResult result = new FormValidator().validateForm(inputs, values);
        // Status 1 marks a failure. The control named is email, the empty required input placed
        // first.
        assertEquals(1, result.getStatus());
        assertEquals("email", result.getControlId());

        SValueAdapter.fromString(values.getValueByControlId("email"), "ann@example");
        // An address with no dot in its domain still fails the email type check.
        assertEquals("email", new FormValidator().validateForm(inputs, values).getControlId());
        SValueAdapter.fromString(values.getValueByControlId("email"), "ann@example.com");
        SValueAdapter.fromString(values.getValueByControlId("qty"), "11");
        // With maxLength 10, qty rejects 11 and accepts 10 below; these are the two sides of the
        // limit this test pins.
        assertEquals("qty", new FormValidator().validateForm(inputs, values).getControlId());
        SValueAdapter.fromString(values.getValueByControlId("qty"), "10");
        // Status 0: every input passes.
        assertEquals(0, new FormValidator().validateForm(inputs, values).getStatus());
    }

    @Test
    public void formulaBoundValuesFollowTheControlsTheyName() {
        Config config = ConfigParser.parse(CONFIG);
        load(config);
        List<Control> controls = form(config).getPages().get(0).getControls();
        SFormValue values = newValues(controls);
        // With Qty at 12, total's formula <Qty> * 2 gives 24.
        SValueAdapter.fromString(values.getValueByControlId("qty"), "12");
        Map<String, Object> results = new HashMap<>();
        ControlValueFormulasManager manager = new ControlValueFormulasManager(controls, values,
                new FormulasHandler(new FormulasCurrentThreadScheduler()));
        // Both listeners write into one map: values under the control id, enable flags under id
        // plus .enabled.
        manager.setValueRecalculatedListener((id, value) -> results.put(id, SValueAdapter.toString(value)));
        manager.setEnableRecalculatedListener((id, enable) -> results.put(id + ".enabled", enable));
        manager.recalculateAll();
        // Idling Robolectric's main looper runs whatever was posted to it, so the listeners have
        // fired before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // results.toString() is the failure message, so a failure shows every value that was
        // recalculated.
        assertEquals(results.toString(), "24", results.get("total"));
        // "disable" inverts the formula: the quantity is disabled while the email is empty
        assertEquals(false, results.get("qty.enabled"));
    }

    @Test
    public void formulasThatNameEachOtherAreNeverComputed() {
        // The replaced text occurs only in qty, which gains the default <Total>. Since total is
        // <Qty> * 2, the two formulas now refer to each other.
        Config config = ConfigParser.parse(CONFIG.replace("\"scrollable\":\"0\",\"dataType\":\"numeric\"", "\"scrollable\":\"0\",\"dataType\":\"numeric\",\"default\":\"<Total>\""));
        load(config);
        List<Control> controls = form(config).getPages().get(0).getControls();
        List<String> cycles = new ArrayList<>();
        Map<String, Object> results = new HashMap<>();
        ControlValueFormulasManager manager = new ControlValueFormulasManager(controls, newValues(controls),
                (formula, control) -> cycles.add(control.getControlId()));
        manager.setValueRecalculatedListener((id, value) -> results.put(id, value));
        manager.recalculateAll();
        shadowOf(Looper.getMainLooper()).idle();

        // The cycle is reported once, and total gets no value.
        assertEquals(1, cycles.size());
        assertNull(results.get("total"));
    }
}
