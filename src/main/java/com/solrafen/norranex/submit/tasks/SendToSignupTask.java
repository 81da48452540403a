/*
 * Collects sign-up fields from a form and registers a new user through the user-add service,
 * returning the user carried in the response. makeParams walks every control on every page and
 * stores each sign-up input's text in the SignUpParams field chosen by its login field name, then
 * adds a localized success message. sentToServer reads those params back as SignUpParams and
 * builds one UserAddCommand from them. The command also carries the app id, app state, device id
 * and the application's current location. SignUpParams extends LoginParams, so email and password
 * use the login fields and the object fits the parent's LoginParams-typed API.
 */
package com.solrafen.norranex.submit.tasks;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.LoginSignUpInput;
import com.solrafen.norranex.config.controls.NorranexPage;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.database.orm.SubmitInfoRecord;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.network.NorranexApiClient;
import com.solrafen.norranex.network.commands.UserAddCommand;
import com.solrafen.norranex.network.exceptions.NorranexClientException;
import com.solrafen.norranex.network.responses.NorranexUser;
import com.solrafen.norranex.network.responses.UserLoginResponse;
import com.solrafen.norranex.utils.Utils;

import timber.log.Timber;

public class SendToSignupTask extends SendToLoginSignupTask {

    public SendToSignupTask(FormAction formAction, SFormValue formValue, UniversalForm formControl, SubmitInfoRecord submitInfo) {
        super(formAction, formValue, formControl, submitInfo);
    }

    /**
     * The cast relies on the parent holding the object that makeParams returned. In this class
     * makeParams returns a SignUpParams on both paths.
     */
    public SignUpParams getSignUpParams() {
        return (SignUpParams) super.getParams();
    }

    @Override
    public LoginParams makeParams(SFormValue formValue) {
        // The object is created before the page check, so a form without pages still returns a
        // SignUpParams and the cast in getSignUpParams holds.
        SignUpParams params = new SignUpParams();
        UniversalForm controlForm = getFormControl();
        // A null page list returns the empty params early, so no success message is set.
        if (controlForm.getPages() == null) {
            return params;
        }
        for (NorranexPage page : controlForm.getPages()) {
            for (Control control : page.getControls()) {
                if (control instanceof LoginSignUpInput) {
                    final LoginSignUpInput loginSignUpInput = (LoginSignUpInput) control;
                    String loginField = loginSignUpInput.getLoginField();
                    // A null login field is skipped, because a switch on a null String throws
                    // NullPointerException.
                    if (loginField != null) {
                        // Field names not listed here are ignored. When two controls share a name,
                        // the later control in page order wins.
                        switch (loginField) {
                            case "name":
                                params.setUserName(getTextValue(control, formValue));
                                break;
                            case "password":
                                params.setPassword(getTextValue(control, formValue));
                                break;
                            case "confirmPassword":
                                params.setConfirmPassword(getTextValue(control, formValue));
                                break;
                            case "email":
                                params.setEmail(getTextValue(control, formValue));
                                break;
                            case "company":
                                params.setCompany(getTextValue(control, formValue));
                                break;
                            case "companyId":
                                params.setCompanyId(getTextValue(control, formValue));
                                break;
                            case "companySize":
                                params.setCompanySize(getTextValue(control, formValue));
                                break;
                            case "phoneNumber":
                                params.setPhoneNumber(getTextValue(control, formValue));
                                break;
                            case "jobTitle":
                                params.setJobTitle(getTextValue(control, formValue));
                                break;
                            case "memberId":
                                params.setMemberId(getTextValue(control, formValue));
                                break;
                            case "custom":
                                params.setCustom(getTextValue(control, formValue));
                                break;
                        }
                    }
                }
            }
        }
        params.setSuccessMessage(Utils.getLocalString("signupSuccessMessage", "You have successfully registered"));
        return params;
    }

    @Override
    public NorranexUser sentToServer(FormAction formAction) throws NorranexClientException {
        SignUpParams params = getSignUpParams();

        Timber.d("Send to sign up: " + params.toString());
        // Each collected field is passed to the builder as it is, so a field with no matching
        // control goes in as null. The location is read from the application when the request is
        // built, not when the form values were collected.
        UserAddCommand apiRequest = new UserAddCommand.Builder(getSubmitInfo().getProcessorUrl())
                .setAppId(getSubmitInfo().getAppId())
                .setDeviceId(Utils.getDeviceId())
                .setEmail(params.getEmail())
                .setAppState(getSubmitInfo().getAppState())
                .setPassword(params.getPassword())
                .setUserName(params.getUserName())
                .setCompanyId(params.getCompanyId())
                .setCompany(params.getCompany())
                .setCompanySize(params.getCompanySize())
                .setPhoneNumber(params.getPhoneNumber())
                .setJobTitle(params.getJobTitle())
                .setMemberId(params.getMemberId())
                .setCustom(params.getCustom())
                .setLocation(GlobalApplication.getInstance().getLocation())
                .build();
        // Any failure surfaces as the NorranexClientException this method declares.
        UserLoginResponse response = (UserLoginResponse) NorranexApiClient.getInstance().executeSync(apiRequest);

        return response.getData();
    }

    /**
     * Holds the extra sign-up fields. Being private and static, it is created only inside this
     * task and holds no reference to the task instance.
     */
    private static class SignUpParams extends LoginParams {
        private String userName;
        private String confirmPassword;
        private String company;
        private String companyId;
        private String companySize;
        private String phoneNumber;
        private String jobTitle;
        private String memberId;
        private String custom;

        public String getCompany() {
            return company;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public String getCompanyId() {
            return companyId;
        }

        public void setCompanyId(String companyId) {
            this.companyId = companyId;
        }

        public String getCompanySize() {
            return companySize;
        }

        public void setCompanySize(String companySize) {
            this.companySize = companySize;
        }

        public String getCustom() {
            return custom;
        }

        public void setCustom(String custom) {
            this.custom = custom;
        }

        public void setConfirmPassword(String confirmPassword) {
            this.confirmPassword = confirmPassword;
        }

        public String getJobTitle() {
            return jobTitle;
        }

        public void setJobTitle(String jobTitle) {
            this.jobTitle = jobTitle;
        }

        public String getMemberId() {
            return memberId;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String name) {
            this.userName = name;
        }
    }
}
