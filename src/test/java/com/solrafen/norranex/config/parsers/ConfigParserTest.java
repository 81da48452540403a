/*
 * Parses one order-form config with two pages and checks the model that the views read: the app
 * name, the theme colour, the data-source field type, the tab's pages and controls, and lookup by
 * id. The second test builds a value per control with SValueFactory, fills the values through
 * SValueAdapter, and serializes the form with a Gson that has SValueToJsonFactory registered. Only
 * non-empty values are sent, each as a controlId and value pair. The third test removes a
 * control's type and checks the parse error's message.
 */
package com.solrafen.norranex.config.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.controls.BooleanInput;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.DataType;
import com.solrafen.norranex.config.controls.NorranexPage;
import com.solrafen.norranex.config.controls.SubmitButton;
import com.solrafen.norranex.config.controls.TextInput;
import com.solrafen.norranex.config.controls.UniversalFormControl;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.SValueFactory;
import com.solrafen.norranex.config.values.mapper.SValueAdapter;
import com.solrafen.norranex.json.factories.SValueToJsonFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An app configuration read into the model, read back as the views read it, and a filled form submitted. */
@RunWith(RobolectricTestRunner.class)
public class ConfigParserTest {

    /**
     * Pure red, so every theme colour in CONFIG reads back as 0xFFFF0000.
     */
    private static final String COLOR = "{\"red\":255,\"green\":0,\"blue\":0}";
    /**
     * qty is required and numeric, with parameter name quantity. gift maps yes and no to Y and N.
     * The second page holds only the submit button.
     */
    static final String CONFIG = "{\"appDbId\":5,\"appId\":\"a5\",\"appVersion\":\"3\",\"language\":\"en\","
            + "\"requestProcessorUrl\":\"http://127.0.0.1/p\",\"appName\":\"Orders\","
            + "\"theme\":{\"viewTheme\":{\"backgroundColor\":" + COLOR + "},\"searchBarTheme\":{\"tintColor\":" + COLOR + "},"
            + "  \"navBarTheme\":{\"tintColor\":" + COLOR + "},\"tableTheme\":{\"sectionTextColor\":" + COLOR + ","
            + "  \"cellTheme\":{\"backgroundColor\":" + COLOR + ",\"altBackgroundColor\":" + COLOR + ",\"textColor\":" + COLOR
            + ",\"detailTextColor\":" + COLOR + "}}},"
            + "\"dataSources\":[{\"id\":3,\"name\":\"Orders\",\"fields\":[{\"Id\":\"qty\",\"Name\":\"Qty\",\"FieldType\":\"numeric\"}]}],"
            + "\"tabs\":[{\"tabType\":\"UniversalFormTab\",\"tabId\":\"order\",\"tabName\":\"Order\",\"title\":\"New order\","
            + "  \"pages\":[{\"title\":\"Goods\",\"controls\":["
            + "    {\"controlType\":\"TextInput\",\"controlId\":\"qty\",\"name\":\"Qty\",\"scrollable\":\"0\",\"dataType\":\"numeric\","
            + "     \"required\":\"1\",\"parameterName\":\"quantity\"},"
            + "    {\"controlType\":\"BooleanInput\",\"controlId\":\"gift\",\"yesValue\":\"Y\",\"noValue\":\"N\"}]},"
            + "   {\"title\":\"Send\",\"controls\":[{\"controlType\":\"SubmitButton\",\"controlId\":\"send\",\"title\":\"Send\"}]}]}]}";

    @Test
    public void formTabPagesControlsDataSourceAndThemeAreReadBack() {
        Config config = ConfigParser.parse(CONFIG);

        assertEquals("Orders", config.getAppName());
        assertEquals(0xFFFF0000, config.getAppTheme().getListBackgroundColor());
        // A data-source field's type string resolves through DataType just as a control's dataType
        // does.
        assertEquals(DataType.NUMBER, DataType.resolveType(config.getDataSourceById(3).getFieldById("qty").getFieldType()));

        UniversalFormControl form = (UniversalFormControl) config.getTabs().get(0);
        assertEquals("order", form.getControlId());
        assertEquals("New order", form.getTitle());
        // Pages keep their config order: Goods, then Send.
        NorranexPage goods = form.getPages().get(0);
        assertEquals("Goods", goods.getTitle());
        assertEquals("Send", form.getPages().get(1).getTitle());

        TextInput qty = (TextInput) goods.getControls().get(0);
        assertEquals(DataType.NUMBER, qty.getDataType());
        assertTrue(qty.isRequired());
        assertEquals("quantity", qty.getParameterName());
        assertTrue(goods.getControls().get(1) instanceof BooleanInput);
        assertTrue(form.getPages().get(1).getControls().get(0) instanceof SubmitButton);
        // the views find a control by its id in the config and in its form
        assertTrue(config.getControlById("qty") == qty);
        assertTrue(form.getControlByControlId("gift") instanceof BooleanInput);
    }

    @Test
    public void aFilledFormIsSubmittedAsItsNonEmptyInputValues() {
        Config config = ConfigParser.parse(CONFIG);
        UniversalFormControl form = (UniversalFormControl) config.getTabs().get(0);
        SFormValue formValue = new SFormValue(form.getControlId());
        for (NorranexPage page : form.getPages()) {
            for (Control control : page.getControls()) {
                // Controls for which the factory gives null get no entry in the form value.
                SValue value = SValueFactory.createNewSValue(control);
                if (value != null) {
                    formValue.addControlValue(value);
                }
            }
        }
        // Lowercase y is accepted, and the serialized value is the configured yesValue Y.
        SValueAdapter.fromString(formValue.getValueByControlId("gift"), "y");
        // a quantity that is no number leaves the value empty, so it is not submitted
        SValueAdapter.fromString(formValue.getValueByControlId("qty"), "many");
        assertTrue(formValue.getValueByControlId("qty").isEmpty());

        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new SValueToJsonFactory(form)).create();
        JsonObject sent = JsonParser.parseString(gson.toJson(formValue)).getAsJsonObject();
        // Only gift is sent, keyed by its controlId. The empty qty is left out entirely.
        assertEquals("{\"data\":[{\"controlId\":\"gift\",\"value\":\"Y\"}]}", sent.toString());

        SValueAdapter.fromString(formValue.getValueByControlId("qty"), "12");
        sent = JsonParser.parseString(gson.toJson(formValue)).getAsJsonObject();
        assertEquals(2, sent.getAsJsonArray("data").size());
        // After 12 is set, qty joins data as the string "12" under controlId qty, not its
        // parameterName. Only membership is checked, not position.
        assertTrue(sent.getAsJsonArray("data").contains(JsonParser.parseString("{\"controlId\":\"qty\",\"value\":\"12\"}")));
    }

    @Test
    public void aControlWithoutTypeIsRejectedNamingIt() {
        // Swapping the controlType key for a title leaves the gift control with no type.
        String broken = CONFIG.replace("{\"controlType\":\"BooleanInput\",", "{\"title\":\"Gift\",");
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> ConfigParser.parse(broken));
        // The message ends with the untyped control's title, Gift.
        assertEquals("Invalid config. Cannot parse controls. Error at   Gift", e.getMessage());
    }
}
