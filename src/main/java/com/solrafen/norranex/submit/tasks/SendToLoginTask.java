/*
 * Turns a login form into credentials and sends them to the login service, returning the user
 * carried in the response. makeParams walks every control on every page and keeps the text of
 * inputs whose login field is "email" or "password", then adds a localized success message.
 * sentToServer reads those params back through getParams. It then chooses the request type from
 * the form. A LoginControl in "Custom" mode sends a custom login command with its consumer id,
 * operation name and app database id. Any other form sends a standard user login with the app id.
 */
package com.solrafen.norranex.submit.tasks;

import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.LoginControl;
import com.solrafen.norranex.config.controls.LoginSignUpInput;
import com.solrafen.norranex.config.controls.NorranexPage;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.database.orm.SubmitInfoRecord;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.network.NorranexApiClient;
import com.solrafen.norranex.network.commands.BaseApiRequest;
import com.solrafen.norranex.network.commands.CustomUserLoginCommand;
import com.solrafen.norranex.network.commands.UserLoginCommand;
import com.solrafen.norranex.network.exceptions.NorranexClientException;
import com.solrafen.norranex.network.responses.NorranexUser;
import com.solrafen.norranex.network.responses.UserLoginResponse;
import com.solrafen.norranex.utils.Utils;

import timber.log.Timber;

public class SendToLoginTask extends SendToLoginSignupTask {

    public SendToLoginTask(FormAction submitType, SFormValue formValue, UniversalForm formControl, SubmitInfoRecord submitInfo) {
        super(submitType, formValue, formControl, submitInfo);
    }

    @Override
    public LoginParams makeParams(SFormValue formValue) {
        LoginParams params = new LoginParams();
        UniversalForm controlForm = getFormControl();
        // A form with no page list returns empty params right away, so the success message step
        // below is skipped too.
        if (controlForm.getPages() == null) {
            return params;
        }
        for (NorranexPage page : controlForm.getPages()) {
            for (Control control : page.getControls()) {
                if (control instanceof LoginSignUpInput) {
                    final LoginSignUpInput loginSignUpInput = (LoginSignUpInput) control;
                    // Putting the literal first keeps a null login field from throwing. Controls
                    // with any other field value are ignored, and a later control with the same
                    // field overwrites an earlier one.
                    if ("email".equals(loginSignUpInput.getLoginField())) {
                        params.setEmail(getTextValue(control, formValue));
                    } else if ("password".equals(loginSignUpInput.getLoginField())) {
                        params.setPassword(getTextValue(control, formValue));
                    }
                }
            }
        }
        params.setSuccessMessage(Utils.getLocalString("loginSuccessMessage", "Your login is successful."));
        return params;
    }

    @Override
    public NorranexUser sentToServer(FormAction formAction) throws NorranexClientException {
        LoginParams params = getParams();

        Timber.d("Send to login: " + params.toString());
        final String processorUrl = getSubmitInfo().getProcessorUrl();
        String deviceId = Utils.getDeviceId();
        UniversalForm controlForm = getFormControl();
        BaseApiRequest apiRequest;
        // Only a LoginControl whose login mode equals "Custom" exactly takes this branch. A null
        // mode or a differently cased one falls through to the standard login.
        if (controlForm instanceof LoginControl && "Custom".equals(((LoginControl) controlForm).getLoginMode())) {
            LoginControl loginControl = (LoginControl) controlForm;
            String consumerId = loginControl.getConsumerId();
            String operation = loginControl.getOperationName();
            Integer appDbId = getSubmitInfo().getAppDbId();
            apiRequest = new CustomUserLoginCommand.Builder(processorUrl)
                    .setLogin(params.getEmail())
                    .setPassword(params.getPassword())
                    .setAppState(getSubmitInfo().getAppState())
                    .setAppDbId(appDbId.toString())
                    .setDeviceId(deviceId)
                    .setOperation(operation)
                    .setConsumerId(consumerId)
                    .build();
        } else {
            final String appId = getSubmitInfo().getAppId();
            apiRequest = new UserLoginCommand.Builder(processorUrl)
                    .setAppId(appId)
                    .setAppState(getSubmitInfo().getAppState())
                    .setDeviceId(deviceId)
                    .setEmail(params.getEmail())
                    .setPassword(params.getPassword())
                    .build();
        }
        // The reply is cast to UserLoginResponse for both command kinds. NorranexClientException
        // is not caught here and passes to the caller.
        UserLoginResponse response = (UserLoginResponse) NorranexApiClient.getInstance().executeSync(apiRequest);

        return response.getData();
    }
}
