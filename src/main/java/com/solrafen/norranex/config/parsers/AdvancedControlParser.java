/*
 * Turns one advanced-control JSON entry into a configured button or control and registers its
 * helper controls in Config. parse strips a trailing Tab and then Button from the name and builds
 * the matching AdvancedControlBase subclass from the nested "control" object. It then registers
 * add and update forms, a detail wrapper when detail views exist, and, for maps, a list wrapper.
 * The control type decides whether the original button wraps the control full-screen or the
 * control itself is returned. Unknown names raise InvalidParameterException.
 */
package com.solrafen.norranex.config.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.ConfigUtils;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.controls.AdSettings;
import com.solrafen.norranex.config.controls.AdvancedControlBase;
import com.solrafen.norranex.config.controls.AdvancedGalleryControl;
import com.solrafen.norranex.config.controls.AdvancedListControl;
import com.solrafen.norranex.config.controls.AdvancedMapControl;
import com.solrafen.norranex.config.controls.CalendarButton;
import com.solrafen.norranex.config.controls.ControlType;
import com.solrafen.norranex.config.controls.FormReportList;
import com.solrafen.norranex.config.controls.PaymentControl;
import com.solrafen.norranex.config.controls.ShoppingCart;
import com.solrafen.norranex.config.controls.NorranexButton;
import com.solrafen.norranex.config.controls.TableSelectionControl;
import com.solrafen.norranex.config.controls.dynamic.AdvancedControlCustomForm;
import com.solrafen.norranex.config.controls.dynamic.AdvancedControlDefaultForm;
import com.solrafen.norranex.config.controls.dynamic.AdvancedControlDetailWrapper;
import com.solrafen.norranex.config.controls.dynamic.AdvancedMapToListWrapper;
import com.solrafen.norranex.config.datasource.DataSourceEnums.SubmissionType;

import java.security.InvalidParameterException;
import java.util.List;

public abstract class AdvancedControlParser {
    public static NorranexButton parse(String name, JsonObject xmControl, NorranexButton button, Gson gson, Config config) {
        // A missing "control" member fails here, because JsonObject.get returns null for an absent
        // key.
        JsonObject control = xmControl.get("control").getAsJsonObject();
        // Tab is stripped before Button, so "AdvancedListButtonTab" becomes "AdvancedList".
        // "AdvancedListTabButton" becomes "AdvancedListTab" and reaches the default case.
        name = name.replaceAll("(Tab$)", "");
        name = name.replaceAll("(Button)$", "");
        AdvancedControlBase advControl;
        switch (name) {
            case "AdvancedList":
                advControl = new AdvancedListControl(button);
                advControl.fromJson(control, config, gson);
                break;
            case "TableSelectionInput":
                advControl = new TableSelectionControl(button);
                advControl.fromJson(control, config, gson);
                break;
            case "AdvancedGallery":
                advControl = new AdvancedGalleryControl(button);
                advControl.fromJson(control, config, gson);
                break;
            case "FormReportList":
                advControl = new FormReportList(button);
                advControl.fromJson(control, config, gson);
                break;
            case "ShoppingCartControl":
                ShoppingCart shoppingCart = new ShoppingCart(button);
                advControl = shoppingCart;
                advControl.fromJson(control, config, gson);
                // The showPayButton key must be present for carts, and only the value 1 turns the
                // pay button on.
                shoppingCart.setShowPayButton(xmControl.get("showPayButton").getAsInt() == 1);
                if (shoppingCart.isShowPayButton()) {
                    String paymentControlId;
                    // An explicit paymentFormCtrlId refers to a form defined elsewhere. Otherwise
                    // a payment form is built from standardPaymentFormView and registered in the
                    // control map.
                    if (xmControl.has("paymentFormCtrlId")) {
                        paymentControlId = xmControl.get("paymentFormCtrlId").getAsString();
                    } else {
                        // Uses the button's id as it stands at this point, before a FULL_SCREEN
                        // control gives the button a new guid below; for example, "cart1" yields
                        // "cart1_paymentform".
                        paymentControlId = button.getControlId() + "_paymentform";
                        JsonObject controlObject = xmControl.get("standardPaymentFormView").getAsJsonObject();
                        PaymentControl paymentControl = new PaymentControl(controlObject);
                        paymentControl.setControlId(paymentControlId);
                        PagesParser.parse(paymentControl, controlObject, gson, config);
                        List<FormAction> formActions = paymentControl.getActions();
                        // The submitPayment action is appended after whatever actions PagesParser
                        // read from the form JSON.
                        formActions.add(new FormAction("submitPayment"));
                        paymentControl.setActions(formActions);
                        paymentControl.setDefaultForm(true);
                        paymentControl.setTitle(controlObject.get("title").getAsString());
                        config.addControlToControlMap(paymentControl);
                    }
                    shoppingCart.setPaymentFormCtrlId(paymentControlId);
                }
                break;
            case "Calendar":
                advControl = new CalendarButton(button);
                advControl.fromJson(control, config, gson);
                break;
            case "AdvancedMap":
                AdvancedMapControl advancedMapControl = new AdvancedMapControl(button);
                advControl = advancedMapControl;
                advControl.fromJson(control, config, gson);
                // The map control keeps the wrapper's id as its list representation, and the
                // wrapper is registered under that same id.
                AdvancedMapToListWrapper dynamicControl = new AdvancedMapToListWrapper(advancedMapControl);
                config.addDynamicControl(dynamicControl.getControlId(), dynamicControl);
                advancedMapControl.setListRepresentationControlId(dynamicControl.getControlId());
                break;
            default:
                throw new InvalidParameterException("Unknown type of advanced control: " + name);
        }
        // Set only when the key exists; otherwise the control keeps whatever value fromJson or its
        // constructor gave it.
        if (xmControl.has("availableForSubscribersOnly")) {
            advControl.setAvailableForSubscribersOnly(xmControl.get("availableForSubscribersOnly").getAsInt() == 1);
        }

        // A custom add form is registered under its configured id plus "_add", for example "form7"
        // becomes "form7_add", and the control is repointed to that new id. The default form uses
        // the control's own id plus "_add".
        if (advControl.isCustomAddForm()) {
            String formId = advControl.getAddFormControlId();
            String newFormId = formId + "_add";
            config.addDynamicControl(newFormId, new AdvancedControlCustomForm(config, advControl, formId, SubmissionType.ADD));
            advControl.setAddFormControlId(newFormId);
        } else {
            String addControlId = advControl.getControlId() + "_add";
            advControl.setAddFormControlId(addControlId);

            config.addDynamicControl(addControlId, new AdvancedControlDefaultForm(config, advControl, SubmissionType.ADD, addControlId));
        }
        // Update forms follow the same scheme with the "_update" suffix, so every control ends up
        // with both an add and an update form registered.
        if (advControl.isCustomUpdateForm()) {
            String formId = advControl.getUpdateFormControlId();
            String newFormId = formId + "_update";
            config.addDynamicControl(newFormId, new AdvancedControlCustomForm(config, advControl, formId, SubmissionType.UPDATE));
            advControl.setUpdateFormControlId(newFormId);
        } else {
            String updateControlId = advControl.getControlId() + "_update";
            advControl.setUpdateFormControlId(updateControlId);

            config.addDynamicControl(updateControlId, new AdvancedControlDefaultForm(config, advControl, SubmissionType.UPDATE, updateControlId));
        }

        if (advControl.getDetailViewControls() != null) {
            AdvancedControlDetailWrapper dynamicControl = new AdvancedControlDetailWrapper(advControl);
            config.addDynamicControl(dynamicControl.getControlId(), dynamicControl);
        }

        ControlType controlType = advControl.getControlType();
        // A missing control type is written back as FULL_SCREEN, so later reads of the control see
        // the same type that drives the switch below.
        if (controlType == null){
            controlType = ControlType.FULL_SCREEN;
            advControl.setControlType(controlType);
        }

        switch (controlType) {
            case FULL_SCREEN:
                // For full-screen controls, the button gets a fresh guid, holds the control, and
                // takes ad settings from the control JSON, and the control's enabling and viewing
                // formulas are cleared.
                button.setControlId(ConfigUtils.guid());
                config.addControlToControlMap(advControl);
                button.setControl(advControl);
                button.setAdSettings(AdSettings.parse(control));
                advControl.setEnablingFormula(null);
                advControl.setViewingFormula(null);
                break;
            case FRAME:
            case INVISIBLE:
                // Frame and invisible controls replace the button, so the advanced control itself
                // is returned; this assignment compiles only because AdvancedControlBase is a
                // NorranexButton.
                button = advControl;
                break;
        }
        // Maps take their annotation view title and other controls their own title, set on
        // whichever object is returned.
        button.setTitle(advControl instanceof AdvancedMapControl ? ((AdvancedMapControl) advControl).getAnnotationViewTitle() : advControl.getTitle());
        return button;
    }
}
