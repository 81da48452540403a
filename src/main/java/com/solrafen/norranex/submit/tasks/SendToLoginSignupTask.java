/*
 * Base for tasks that send login or sign-up data to the server and turn the returned user into a
 * result. run calls sendAction, which first asks the subclass for LoginParams built from the form
 * and then calls the subclass's sentToServer. The params are kept in a field, so
 * parseLoginResponse and subclasses, through getParams, can read them after makeParams has run. A
 * non-null user yields a successful result carrying the entered credentials, the user's login info
 * and the params' success message. A NetworkException becomes a network error result, and any
 * other exception a failed result with a generic message and the exception attached.
 */
package com.solrafen.norranex.submit.tasks;

import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.database.orm.SubmitInfoRecord;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.mapper.SValueAdapter;
import com.solrafen.norranex.logger.Analytics;
import com.solrafen.norranex.logger.LoginEvent;
import com.solrafen.norranex.network.exceptions.NetworkException;
import com.solrafen.norranex.network.exceptions.NorranexClientException;
import com.solrafen.norranex.network.responses.NorranexUser;
import com.solrafen.norranex.submit.actionResult.ActionResult;
import com.solrafen.norranex.submit.actionResult.LoginSignupActionResult;
import com.solrafen.norranex.submit.actionResult.NetworkErrorActionResult;
import com.solrafen.norranex.utils.UserLoginInfoUtils;

import timber.log.Timber;

/**
 * Task for login and signup actions. Makes relevant api call and return error with message or
 * action result object with saved user data
 */
abstract class SendToLoginSignupTask extends FormSubmitTask {

    /**
     * Form the task was built for, handed to subclasses through getFormControl.
     */
    private UniversalForm formControl;

    /**
     * Set by sendAction before the server call, and null until then.
     */
    private LoginParams params;

    /**
     * Submit record given at construction, read back through getSubmitInfo.
     */
    private SubmitInfoRecord submitInfo;

    public SendToLoginSignupTask(FormAction action, SFormValue formValue, UniversalForm formControl, SubmitInfoRecord submitInfo) {
        super(action, formValue);
        this.formControl = formControl;
        this.submitInfo = submitInfo;
    }

    private LoginSignupActionResult parseLoginResponse(NorranexUser response) {
        LoginSignupActionResult loginSignupActionResult = new LoginSignupActionResult();

        loginSignupActionResult.setEmail(params.getEmail());
        loginSignupActionResult.setPassword(params.getPassword());

        boolean isSuccess;

        // A null response still yields a result carrying the entered email and password, only
        // marked as failed.
        if (response == null) {
            isSuccess = false;
        } else {
            UserLoginInfo userLoginInfo = UserLoginInfoUtils.from(response);
            // Only an activated user becomes the application's current user; a user that is not
            // activated still gives a successful result with its login info.
            if (userLoginInfo.isActivated()) {
                NorranexApplication.getInstance().setUserInfo(userLoginInfo);
            }
            // A user ID of -1 is not logged as a login event.
            if (userLoginInfo.getID() != -1) {
                Analytics.logEvent(new LoginEvent());
            }
            loginSignupActionResult.setLoginInfo(userLoginInfo);
            loginSignupActionResult.setResult(params.getSuccessMessage());
            isSuccess = true;
        }

        loginSignupActionResult.setSuccess(isSuccess);

        return loginSignupActionResult;
    }

    private ActionResult sendAction(FormAction action, SFormValue formValue) {
        LoginSignupActionResult result = null;
        try {
            // makeParams runs inside the try, so its exceptions also end as an "Internal error"
            // result.
            params = makeParams(formValue);
            NorranexUser response = sentToServer(action);

            result = parseLoginResponse(response);
        } catch (NetworkException e) {
            Timber.e(e);
            return NetworkErrorActionResult.from(e);
        } catch (Exception e) {
            Timber.e(e, "sendToLoginSignup Exception");
            result = new LoginSignupActionResult();
            result.setSuccess(false);
            result.setResult("Internal error");
            result.setException(e);
        }
        return result;
    }

    @Override
    public boolean canRunOffline() {
        return true;
    }

    UniversalForm getFormControl() {
        return formControl;
    }

    public LoginParams getParams() {
        return params;
    }

    SubmitInfoRecord getSubmitInfo() {
        return submitInfo;
    }

    /**
     * Called once per run, before sentToServer; the email, password and success message it sets
     * are what the result reports.
     */
    public abstract LoginParams makeParams(SFormValue formValue);

    /**
     * Text of the form's value for the given control, converted by SValueAdapter.
     */
    protected String getTextValue(Control control, SFormValue formValue) {
        SValue sValue = formValue.getValueByControlId(control.getControlId());
        return SValueAdapter.toString(sValue);
    }

    @Override
    public void run() {
        FormAction action = getAction();
        SFormValue formValue = getFormValue();
        // sendAction catches every Exception, so run records a result and a success flag in each
        // of those cases.
        ActionResult result = sendAction(action, formValue);
        setSuccessfullyFinished(result.isSuccess());
        setActionResult(result);
    }

    /**
     * Exceptions thrown here are handled in sendAction: a NetworkException gives a network error
     * result, any other exception a generic failure.
     */
    public abstract NorranexUser sentToServer(FormAction action) throws NorranexClientException;

    /**
     * Holder filled by makeParams and read back when the result is built.
     */
    protected static class LoginParams {

        private String password;

        private String email;

        private String successMessage;

        public String getEmail() {
            return email;
        }

        public String getPassword() {
            return password;
        }

        public String getSuccessMessage() {
            return successMessage;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setSuccessMessage(String successMessage) {
            this.successMessage = successMessage;
        }
    }
}
