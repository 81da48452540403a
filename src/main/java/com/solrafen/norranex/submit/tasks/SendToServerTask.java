/*
 * Sends a submitted form to an external URL taken from the form action and wraps the reply in an
 * ActionResult. When the action's parameter format is "JSON", the whole form value is serialized
 * into one "data" parameter. Otherwise each value becomes name/value pairs, using the parameter
 * names configured on its control, with extra pairs for location and code inputs. The request goes
 * through getRequestor with the action's method type, and success means only that a response
 * string came back. The task declines to run offline.
 */
package com.solrafen.norranex.submit.tasks;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.controls.CodeInput;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.FormInput;
import com.solrafen.norranex.config.controls.LocationInput;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.values.SCodeValue;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SLocationValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.json.factories.SValueToJsonFactory;
import com.solrafen.norranex.submit.actionResult.ActionResult;
import com.solrafen.norranex.utils.LocationUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Task for sending form data to external server
 */
class SendToServerTask extends FormSubmitTask {

    /**
     * The form definition is used both to build the JSON adapter and to look up each submitted
     * value's control by id.
     */
    private UniversalForm formControl;

    public SendToServerTask(FormAction formAction, SFormValue formValue, UniversalForm formControl) {
        super(formAction, formValue);
        this.formControl = formControl;
    }

    private String formValueToString(SFormValue formValue) {
        // A new Gson instance is built on each call with an adapter factory tied to this form, so
        // how each value is serialized can depend on its control definition.
        SValueToJsonFactory adapterFactory = new SValueToJsonFactory(formControl);
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(adapterFactory)
                .create();
        return gson.toJson(formValue);
    }

    private ActionResult sendToServer(FormAction formAction, SFormValue formValue) {
        ActionResult actionResult = new ActionResult();
        actionResult.setActionType("serverRequest");
        String url = formAction.getUrl();
        String responseType = formAction.getResponseType();
        String format = formAction.getParametersFormat();
        Map<String, String> params = new HashMap<String, String>();
        // The literal is compared first, so a null format, or any other text such as "json" in
        // lower case, takes the per-value branch.
        if ("JSON".equals(format)) {
            String dataStr = formValueToString(formValue);
            params.put("data", dataStr);
        } else {
            for (SValue value : formValue.getValues()) {
                // The try wraps one value at a time, so a failure on one value is logged and the
                // loop goes on with the rest.
                try {
                    Control control = formControl.getControlByControlId(value.getControlId());
                    // A value whose control is not found or is not a FormInput adds no parameters.
                    if (control instanceof FormInput) {
                        if (control instanceof LocationInput) {
                            if (value instanceof SLocationValue) {
                                SLocationValue locValue = (SLocationValue) value;
                                LocationInput locControl = (LocationInput) control;
                                String addressParameterName = locControl.getAddressParameterName();

                                if (StringUtils.isNotBlank(addressParameterName)) {
                                    // Address lookup failures are caught here alone, so the
                                    // latitude, longitude and map-image parameters are still added
                                    // when reverse geocoding fails.
                                    try {
                                        params.put(addressParameterName, LocationUtils.addressToString(
                                                LocationUtils.getAddressByLocation(locValue.getLatitude(), locValue.getLongitude())));
                                    } catch (Exception e) {
                                        Timber.e(e);
                                    }
                                }

                                String latitudeParameterName = locControl.getLatitudeParameterName();
                                if (StringUtils.isNotBlank(latitudeParameterName)) {
                                    params.put(latitudeParameterName, String.valueOf(locValue.getLatitude()));
                                }

                                String longitudeParameterName = locControl.getLongitudeParameterName();
                                if (StringUtils.isNotBlank(longitudeParameterName)) {
                                    params.put(longitudeParameterName, String.valueOf(locValue.getLongitude()));
                                }

                                // The map image path is sent only when the control asks to include
                                // the image and also names a parameter for it.
                                if (locControl.isIncludeMapImage()) {
                                    String parameterName = locControl.getMapImageParameterName();
                                    if (StringUtils.isNotBlank(parameterName)) {
                                        params.put(parameterName, locValue.getPath());
                                    }
                                }
                            }
                        } else if (control instanceof CodeInput) {
                            if (value instanceof SCodeValue) {
                                SCodeValue codeValue = (SCodeValue) value;
                                CodeInput codeControl = (CodeInput) control;
                                String parameterName = codeControl.getParameterImageName();
                                if (StringUtils.isNotBlank(parameterName)) {
                                    params.put(parameterName, codeValue.getPath());
                                }
                            }
                        }

                        // Location and code inputs reach this point too, so they also add their
                        // generic parameter. Because params is a map, a name shared with an
                        // earlier parameter keeps only the later value.
                        FormInput formInput = (FormInput) control;

                        String parameter = formInput.getParameterName();
                        String valueStr = value.toString();
                        // A blank parameter name is skipped. The value's toString output is what
                        // gets sent.
                        if (StringUtils.isNotBlank(parameter) && valueStr != null) {
                            params.put(parameter, valueStr);
                        }
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        }
        String methodType = formAction.getMethodType();
        String resultString;

        try {
            resultString = getRequestor().executeExternalServerRequest(url, params, methodType);
        } catch (Exception e) {
            Timber.e(e, "on sendToServer");
            resultString = null;
        }

        actionResult.setResult(resultString);
        actionResult.setResponseType(responseType);

        // An empty response string still counts as success; only null means failure.
        actionResult.setSuccess(resultString != null);
        return actionResult;

    }

    @Override
    public boolean canRunOffline() {
        return false;
    }

    @Override
    public void run() {
        ActionResult actionResult = sendToServer(getAction(), getFormValue());
        setSuccessfullyFinished(actionResult.isSuccess());
        setActionResult(actionResult);
    }
}
