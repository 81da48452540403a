/*
 * Builds the form object behind a form button or form tab. parse picks the form class from the
 * control type string, then fills in the parts all forms share from the formView. In order, these
 * are the title, the pages through PagesParser, the actions through FormActionParser, then the
 * frame type, submit button, messages, invisible mode and confirmation popup. The specialized form
 * classes receive the formView in their constructors, while a plain UniversalFormControl gets only
 * the button. Every optional setting is applied only when its key holds a non-null value, so the
 * form's defaults stay otherwise.
 */
package com.solrafen.norranex.config.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.SubmitConfirmationSettings;
import com.solrafen.norranex.config.controls.LoginControl;
import com.solrafen.norranex.config.controls.NorranexButton;
import com.solrafen.norranex.config.controls.PaymentControl;
import com.solrafen.norranex.config.controls.PdfFormControl;
import com.solrafen.norranex.config.controls.SignUpControl;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.controls.UniversalFormControl;

/**
 * Reads a form button or form tab into its form: a PDF form, payment form, sign-up or login
 * form, or a plain universal form. The form's content sits in its "formView" object (the button
 * or tab object itself when there is none): "initNavigationBarTitle", the pages, "actions",
 * the submit settings and the confirmation popup.
 */
public abstract class FormParser {

    public static UniversalFormControl parse(String type, JsonObject json, NorranexButton button, Gson gson, Config config) {
        // When "formView" is absent or not an object, the button or tab object itself is read, so
        // nested and flat configurations both work.
        JsonElement formViewElement = json.get("formView");
        JsonObject formView = formViewElement != null && formViewElement.isJsonObject()
                ? formViewElement.getAsJsonObject() : json;

        UniversalFormControl form;
        // The String switch compares exactly and case-sensitively, and throws NullPointerException
        // for a null type. Each button type shares its class with the matching tab type.
        switch (type) {
            case "PDFormButton":
            case "PDFormTab":
                form = new PdfFormControl(button, formView);
                break;
            case "PaymentFormButton":
            case "PaymentFormTab":
                form = new PaymentControl(button, formView);
                break;
            case "SignupFormButton":
            case "SignupFormTab":
                form = new SignUpControl(button, formView);
                break;
            case "LoginFormButton":
            case "LoginFormTab":
                form = new LoginControl(button, formView);
                break;
            // Any other type string, including one with different case, falls back to a plain form
            // without the formView.
            default:
                form = new UniversalFormControl(button);
                break;
        }

        String title = getString(formView, "initNavigationBarTitle");
        if (title != null) {
            form.setTitle(title);
        }
        // PagesParser replaces the form's pages; without "pages", the form's "controls" become a
        // single untitled page.
        PagesParser.parse(form, formView, gson, config);
        // Actions are always set, to an empty list when "actions" is missing.
        form.setActions(FormActionParser.parseActions(formView.get("actions")));

        JsonElement frameType = formView.get("frameType");
        if (frameType != null && !frameType.isJsonNull()) {
            // The frame type is stored as an index into the FrameType constants: 0 picks the first
            // and 1 the second. Negative or too-large values are skipped, so the form keeps its
            // frame type instead of failing with an index error.
            int ordinal = frameType.getAsInt();
            UniversalForm.FrameType[] frameTypes = UniversalForm.FrameType.values();
            if (ordinal >= 0 && ordinal < frameTypes.length) {
                form.setFrameType(frameTypes[ordinal]);
            }
        }
        JsonElement showSubmit = formView.get("showSubmitButton");
        if (showSubmit != null && !showSubmit.isJsonNull()) {
            form.setShowSubmitButton(showSubmit.getAsBoolean());
        }
        String submitLabel = getString(formView, "submitButtonLabel");
        if (submitLabel != null) {
            form.setSubmitButtonLabel(submitLabel);
        }
        String successMessage = getString(formView, "successfulSubmitMessage");
        if (successMessage != null) {
            form.setSuccessfulSubmitMessage(successMessage);
        }
        String startedMessage = getString(formView, "submitStartedMessage");
        if (startedMessage != null) {
            form.setSubmitStartedMessage(startedMessage);
        }
        JsonElement invisible = formView.get("useInvisibleFormMode");
        if (invisible != null && !invisible.isJsonNull()) {
            // Only exactly 1 turns invisible mode on; 0 or 2 both give false.
            form.setUseInvisibleFormMode(invisible.getAsInt() == 1);
        }
        JsonElement popup = formView.get("popupSettings");
        // The popup is read only from an object; any other value leaves the popup settings
        // untouched.
        if (popup != null && popup.isJsonObject()) {
            form.setPopupSettings(SubmitConfirmationSettings.fromJson(popup.getAsJsonObject()));
        }
        return form;
    }

    private static String getString(JsonObject json, String key) {
        JsonElement element = json.get(key);
        // Absent and JSON null both give null, which the callers above treat as "keep the
        // default".
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
