/*
 * Builds the click action (an Executor) for a configured control. A caller first supplies context
 * through the chained setters (form value, key, sibling buttons, parent controller, parent view)
 * and then calls getListener with the clicked view. getListener throttles repeat clicks and
 * records each accepted click for user-activity tracking, analytics and the log. It then looks the
 * control up in the app configuration by the view's id and walks one long type-test chain, where
 * the first matching branch picks the Executor. Many branches read field values from the form
 * value's data source item, and the fallback branch may first rewrite that item when the parent is
 * an advanced list.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.common.UserActivitySender;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.controls.AddToCartButton;
import com.solrafen.norranex.config.controls.AddToContactsButton;
import com.solrafen.norranex.config.controls.AddToFavoritesButton;
import com.solrafen.norranex.config.controls.AudioInput;
import com.solrafen.norranex.config.controls.BrowserButton;
import com.solrafen.norranex.config.controls.CalculateButton;
import com.solrafen.norranex.config.controls.CallButton;
import com.solrafen.norranex.config.controls.CodeInput;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.DataPreloadButton;
import com.solrafen.norranex.config.controls.DocumentUploadInput;
import com.solrafen.norranex.config.controls.DrawingInput;
import com.solrafen.norranex.config.controls.EmailButton;
import com.solrafen.norranex.config.controls.EmailPhotoButton;
import com.solrafen.norranex.config.controls.FileUploadInput;
import com.solrafen.norranex.config.controls.ForgotPasswordButton;
import com.solrafen.norranex.config.controls.FormActionButton;
import com.solrafen.norranex.config.controls.GetDirectionsButton;
import com.solrafen.norranex.config.controls.LocationInput;
import com.solrafen.norranex.config.controls.LoginButton;
import com.solrafen.norranex.config.controls.LogoutButton;
import com.solrafen.norranex.config.controls.MultipleChoiceList;
import com.solrafen.norranex.config.controls.NavigationButton;
import com.solrafen.norranex.config.controls.PDFButton;
import com.solrafen.norranex.config.controls.PaymentControl;
import com.solrafen.norranex.config.controls.PdfFormControl;
import com.solrafen.norranex.config.controls.PhotoInput;
import com.solrafen.norranex.config.controls.PostFacebookButton;
import com.solrafen.norranex.config.controls.PostTwitterButton;
import com.solrafen.norranex.config.controls.QRCodeButton;
import com.solrafen.norranex.config.controls.ReminderButton;
import com.solrafen.norranex.config.controls.RemoveAccountButton;
import com.solrafen.norranex.config.controls.SelectButton;
import com.solrafen.norranex.config.controls.SelectContactButton;
import com.solrafen.norranex.config.controls.SendSMSButton;
import com.solrafen.norranex.config.controls.ShareButton;
import com.solrafen.norranex.config.controls.SignupButton;
import com.solrafen.norranex.config.controls.StopTrackingButton;
import com.solrafen.norranex.config.controls.SubmitButton;
import com.solrafen.norranex.config.controls.SubscriptionButton;
import com.solrafen.norranex.config.controls.TableInput;
import com.solrafen.norranex.config.controls.TableSelectionControl;
import com.solrafen.norranex.config.controls.TrackingButton;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.controls.VideoInput;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.DataSourceUtils;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.relationship.Relationship;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SSearchableValue;
import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.InvalidateListener;
import com.solrafen.norranex.interfaces.ServerFilteredControl;
import com.solrafen.norranex.logger.Analytics;
import com.solrafen.norranex.logger.ContentViewEvent;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.ui.view.AudioInputViewContract;
import com.solrafen.norranex.ui.view.ImageInputContract;
import com.solrafen.norranex.ui.view.LocationInputContract;
import com.solrafen.norranex.ui.view.SAddToFavoritesButtonView;
import com.solrafen.norranex.ui.view.SCanBeCleared;
import com.solrafen.norranex.ui.view.SOfflineButtonProgressView;
import com.solrafen.norranex.ui.view.STableInputView;
import com.solrafen.norranex.ui.view.STrackingButtonViewContract;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.ui.view.SViewProgressWrapper;
import com.solrafen.norranex.ui.view.VideoInputViewContract;
import com.solrafen.norranex.ui.view.advanced.list.view.SAdvancedListView;
import com.solrafen.norranex.ui.view.documentinput.DocumentInputViewContract;
import com.solrafen.norranex.ui.view.form.FormPresenterBase;
import com.solrafen.norranex.utils.LogUtils;
import com.solrafen.norranex.utils.ServerSearchConditionsHelper;
import com.solrafen.norranex.utils.Utils;

import java.security.InvalidParameterException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class SButtonActionFactory {

    /**
     * Sibling buttons handed to the share, calculate and multiple-choice actions. A ShareButton
     * click throws InvalidParameterException when this was never set.
     */
    private List buttons;
    /**
     * Form value used by most branches. Nearly all of them dereference it without a null check, so
     * only the final fallback branch accepts null. The invisible-form branch and the advanced-list
     * preparation modify this object in place, and those changes stay visible to later calls.
     */
    private SFormValue formValue;
    /**
     * Key written onto the form value in invisible-form mode and passed to several form click
     * actions through getKey.
     */
    private String key;
    /**
     * Parent controller handed to the submit, clear, reset, login, tracking, select and calculate
     * actions. Navigation receives it only when it is a FormPresenterBase.
     */
    private SView controller;
    /**
     * Parent view that changes how some branches behave. An SAdvancedListView parent supplies the
     * parent control id or triggers data source preparation, and a parent that implements
     * InvalidateListener is registered on invisible submits.
     */
    private View parentView;
    private NewNorranexRequestor requestor;

    /**
     * Epoch milliseconds of the last accepted click. It starts at 0 and is updated only after a
     * click passes the throttle check in getListener.
     */
    private long mLastClickTime = 0;

    /**
     * Executor that shows a message dialog with a single button that only dismisses it. It is
     * returned when a server search filter is not ready.
     */
    private static class AlertExecutor implements Executor {
        private final Context context;
        String text;

        public AlertExecutor(Context context, String text) {
            this.context = context;
            this.text = text;
        }

        @Override
        public void execute() {

            new AlertDialog.Builder(context)
                    .setMessage(text)
                    .setPositiveButton(Utils.getLocalString("okButton", "OK"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Some datasource can be in relation with another datasource, so we need to perform
     * additional preparing for parent's datasource
     */
    private SFormValue prepareFormValueForAdvancedListButton(Control control, SFormValue value) {
        // The control is fetched again by its own id, so parentControl is the configured control
        // for that id. Only a UniversalForm with a data source action is changed. Once that form's
        // data source is found, the value's item must be non-null, because its data source id is
        // read.
        Config appConfig = GlobalApplication.getInstance().getAppConfig();
        String controlId = control.getControlId();
        Control parentControl = GlobalApplication.getInstance().getAppConfig().getControlById(controlId);

        if (parentControl instanceof UniversalForm) {
            UniversalForm universalForm = (UniversalForm) parentControl;
            FormAction dataSourceAction = universalForm.getDataSourceAction();

            if (dataSourceAction != null) {
                DataSource dataSourceById = appConfig.getDataSourceById(dataSourceAction.getDataSourceId());

                // Nothing changes when the form's data source matches the item's. For example,
                // with form data source 7 and an item from data source 3, the item is replaced by
                // an empty child of that item under data source 7. With an item already from data
                // source 7, the value comes back untouched.
                if (dataSourceById != null && dataSourceById.getId() !=
                        value.getDatasourceItem().getDataSourceId()) {
                    boolean isFound = false;
                    List<Relationship> relationships = dataSourceById.getRelationships();
                    // Looks for a relationship in which the form's data source is the child and
                    // the item's data source is the parent. On a match the item is replaced and
                    // the loop stops.
                    for (Relationship relationship : relationships) {
                        if (relationship.getChildDataSourceId() == dataSourceById.getId() &&
                                relationship.getParentDataSourceId() ==
                                        value.getDatasourceItem().getDataSourceId()) {
                            value.setDatasourceItem(DatasourceItem.createEmptyChild
                                    (value.getDatasourceItem(), dataSourceById.getId()));
                            isFound = true;
                            break;
                        }
                    }
                    // When no such relationship exists, the item is still replaced by an empty
                    // child under the form's data source id.
                    if (!isFound) {
                        value.setDatasourceItem(DatasourceItem.createEmptyChild(value.getDatasourceItem(), dataSourceById.getId()));
                    }
                }
            }
        }
        // Returns the same object that was passed in, now possibly holding a new item.
        return value;
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns the Executor for the clicked view, or null when the throttle rejects the click. It
     * also returns null when a FormActionButton has a type other than CLEAR, RESET or SUBMIT. v
     * must be an Android View, because it is cast to get the Context, and its control id must
     * exist in the app configuration.
     */
    public Executor getListener(final SView v) {
        // A rejected click returns before the timestamp is updated, so only accepted clicks
        // restart the interval.
        if (!Utils.canPreformSecondClick(mLastClickTime)) {
            return null;
        }
        mLastClickTime = System.currentTimeMillis();

        Context context = ((View) v).getContext();
        Executor listener = null;

        // Tracking, analytics and logging run for every accepted click before any branch is
        // chosen, including clicks that end up returning null.
        UserActivitySender.sendActivity("ClickedTabNative", v.getControlId());

        Control control = GlobalApplication.getInstance().getAppConfig().getControlById(v.getControlId());
        // The control's class simple name becomes the analytics content type.
        String classSimpleName = control.getClass().getSimpleName();
        Analytics.logEvent(new ContentViewEvent().putContentType(classSimpleName));
        Timber.i("Action on control: %s", LogUtils.makeLogInfoForControl(control));

        // The reminder and server-filtered branches also test the wrapped control, so a container
        // wrapping one of those controls gets that control's action.
        Control wrappedControl = control.getWrappedControl();
        // Branches are tested from top to bottom and the first match wins. A control that needs a
        // subscription therefore gets the subscription action whatever its type.
        if (Utils.needSubscription(control)) {
            listener = new NeedSubscriptionListener(control.getControlId());
        } else if (control instanceof ShareButton) {
            if (buttons == null) {
                throw new InvalidParameterException();
            }
            listener = new ShareSubmit((ShareButton) control, v, formValue, buttons, controller);
        } else if (control instanceof SelectContactButton) {
            String controlId = control.getControlId();
            listener = new SelectContactListener(context, controlId);

        } else if (control instanceof AddToContactsButton) {
            AddToContactsButton addToContactControl = (AddToContactsButton) control;
            String name;
            String address;
            String phone;
            String email;
            String company;
            // Without an item, the static contact fields configured on the button are used. With
            // an item, each field is read by its field id and a missing value becomes an empty
            // string. Any value found must be an STextValue, or the cast fails.
            if (formValue.getDatasourceItem() == null) {
                name = addToContactControl.getName();
                address = addToContactControl.getAddress();
                phone = addToContactControl.getPhone();
                email = addToContactControl.getEmail();
                company = addToContactControl.getCompany();
            } else {
                STextValue nameValue = (STextValue) DataSourceUtils.getValueFromDSByFiledId(formValue
                        .getDatasourceItem(), addToContactControl.getNameFieldId());
                STextValue addressValue = (STextValue) DataSourceUtils.getValueFromDSByFiledId(
                        formValue.getDatasourceItem(), addToContactControl.getAddressFieldId());
                STextValue phoneValue = (STextValue) DataSourceUtils.getValueFromDSByFiledId(formValue
                        .getDatasourceItem(), addToContactControl.getPhoneFieldId());
                STextValue emailValue = (STextValue) DataSourceUtils.getValueFromDSByFiledId(formValue
                        .getDatasourceItem(), addToContactControl.getEmailFieldId());
                STextValue companyValue = (STextValue) DataSourceUtils.getValueFromDSByFiledId(
                        formValue.getDatasourceItem(), addToContactControl.getCompanyFieldId());

                name = nameValue != null ? nameValue.getTextValue() : "";
                address = addressValue != null ? addressValue.getTextValue() : "";
                phone = phoneValue != null ? phoneValue.getTextValue() : "";
                email = emailValue != null ? emailValue.getTextValue() : "";
                company = companyValue != null ? companyValue.getTextValue() : "";
            }
            listener = new AddToContactListener(context, name, address, phone, email, company);

        } else if (control instanceof PostTwitterButton) {
            PostTwitterButton field = (PostTwitterButton) control;
            listener = new PostTwitterListener(context, field, formValue);

        } else if (control instanceof EmailButton) {
            EmailButton emailControl = (EmailButton) control;
            String emailText = emailControl.getEmailText();
            String emailTo = emailControl.getEmailAddress();
            String emailAddressFieldId = emailControl.getEmailFieldId();
            DatasourceItem item = formValue.getDatasourceItem();
            // The field ids override the static address and text only when an item exists and the
            // id is not blank. The raw value is then used as-is, cast to String.
            if (item != null) {
                if (StringUtils.isNotBlank(emailAddressFieldId)) {
                    emailTo = (String) item.getRawValues().get(emailAddressFieldId);
                }
                String emailTextFieldId = emailControl.getEmailTextFieldId();
                if (StringUtils.isNotBlank(emailTextFieldId)) {
                    emailText = (String) item.getRawValues().get(emailTextFieldId);
                }
            }
            listener = new SendEmailListener(context, emailText, emailTo);

        } else if (control instanceof PostFacebookButton) {
            PostFacebookButton field = (PostFacebookButton) control;
            listener = new PostFacebookListener(context, field, formValue);

        } else if (control instanceof EmailPhotoButton) {
            // Email photo always offers both take-photo and choose-from-library in one chooser,
            // with no per-option flags like those PhotoInput checks.
            final CompositeListener listeners = new ChooseActionListener(context);
            listeners.add(new TakePhotoListener(context, control));
            listeners.add(new ChooseFromLibraryListener(context, control));
            listener = listeners;

        }else if (control instanceof PDFButton) {
            PDFButton field = (PDFButton) control;
            // The static URL is used when there is no data source item or the field is marked as
            // not used. Otherwise the URL comes from the item's field, and the static URL is used
            // when that field is missing from the item.
            if (formValue.getDatasourceItem() == null || field.getFieldId().isDontUse()) {
                String downloadUrl = field.getUrl();
                return new PDFRunListener(context, downloadUrl, v);
            } else {
                STextValue value = (STextValue) DataSourceUtils.getValueFromDSByFiledId(formValue
                        .getDatasourceItem(), field.getFieldId().getId());
                String pdfUrl = value != null ? value.getTextValue() : field.getUrl();

                listener = new PDFRunListener(context, pdfUrl, v);
            }
        } else if (control instanceof LoginButton) {
            Activity activity = (Activity) context;
            return new LoginClickListener(activity, (LoginButton) control, controller);

        } else if (control instanceof SignupButton) {
            Activity activity = (Activity) context;
            return new SignupClickListener(activity);

        } else if (control instanceof LogoutButton) {
            return new LogoutClickListener((LogoutButton) control, context);

        } else if (control instanceof RemoveAccountButton) {
            return new RemoveAccountButtonListener(context);

        } else if (control instanceof FormActionButton) {
            // Only CLEAR, RESET and SUBMIT are mapped. Any other type leaves the switch, and the
            // method returns the still-null listener. SUBMIT requires the control to also be a
            // SubmitButton for the cast.
            switch (((FormActionButton) control).getType()) {
                case CLEAR:
                    return new ClearButtonListener(controller);
                case RESET:
                    return new ResetButtonListener(controller);
                case SUBMIT:
                    return new SubmitButtonListener((SubmitButton) control, controller);
            }

        } else if (control instanceof SubmitButton) {
            // This branch is tested after FormActionButton, so it applies only to submit buttons
            // that branch did not catch.
            return new SubmitButtonListener((SubmitButton) control, controller);

        } else if (control instanceof TrackingButton) {
            return new TrackingButtonListener(context, controller, (STrackingButtonViewContract) v, (TrackingButton) control);

        } else if (control instanceof StopTrackingButton) {
            return new StopTrackingButtonListener((StopTrackingButton) control, context, controller);

        } else if (control instanceof ForgotPasswordButton) {
            return new ForgotPasswordListener(v, formValue);

        } else if (control instanceof CallButton) {
            // With an item and a non-blank phone field id, the number comes from that field, and a
            // missing value makes the literal "Error" the number. Otherwise the number configured
            // on the button is used.
            DatasourceItem item = formValue.getDatasourceItem();
            if (item != null && StringUtils.isNotBlank(((CallButton) control).getPhoneFieldId())) {
                STextValue value = (STextValue) DataSourceUtils.getValueFromDSByFiledId(item, ((CallButton) control).getPhoneFieldId());
                String phoneNumber = value != null ? value.getTextValue() : "Error";
                listener = new CallButtonClick(context, phoneNumber);
            } else {
                String phoneNumber = ((CallButton) control).getPhoneNumber();
                return new CallButtonClick(context, phoneNumber);
            }

        } else if (control instanceof SendSMSButton) {
            SendSMSButton sendSMSButton = (SendSMSButton) control;
            String phoneNumber = sendSMSButton.getPhoneNumber();
            String messageText = sendSMSButton.getMessageText();
            String messageTextFieldId = sendSMSButton.getMessageTextFieldId();
            String phoneFieldId = sendSMSButton.getPhoneFieldId();
            // A field overrides the static phone or message only when its id is non-empty, is not
            // "_dontuse_" and is a key of the item's values. The text is then read from the raw
            // values. For example, a phoneFieldId "phone" present in the item uses the item's raw
            // "phone", while "_dontuse_" keeps the configured number.
            if (formValue.getDatasourceItem() != null) {
                if (StringUtils.isNotEmpty(phoneFieldId) && !"_dontuse_".equals(phoneFieldId)
                        && formValue.getDatasourceItem().getValues().containsKey(phoneFieldId)) {
                    phoneNumber = (String) formValue.getDatasourceItem().getRawValues().get(phoneFieldId);
                }
                if (StringUtils.isNotEmpty(messageTextFieldId) &&
                        !"_dontuse_".equals(messageTextFieldId) &&
                        formValue.getDatasourceItem().getValues().containsKey(messageTextFieldId)) {
                    messageText = (String) formValue.getDatasourceItem().getRawValues().get(messageTextFieldId);
                }
            }

            return new SendSMSListener(context, phoneNumber, messageText);

        } else if (control instanceof QRCodeButton) {
            QRCodeButton qrCodeButton = (QRCodeButton) control;
            listener = new QrCodeButtonListener(context, qrCodeButton);

        } else if (control instanceof UniversalForm && ((UniversalForm) control).isUseInvisibleFormMode()) {
            final UniversalForm universalForm = (UniversalForm) control;

            // The key and the parent control id are written into the shared form value, so they
            // persist for later calls on this factory. v must be an SViewProgressWrapper for the
            // cast below.
            formValue.setKey(key);
            if (parentView instanceof SAdvancedListView) {
                SAdvancedListView advancedListView = (SAdvancedListView) parentView;
                formValue.setParentControlId(advancedListView.getControlId());
            }
            InvisibleSubmitListener formValueListener = new InvisibleSubmitListener(context, universalForm, formValue, getKey(), (SViewProgressWrapper) v);
            listener = formValueListener;
            // An invalidate listener is attached only when the parent view implements
            // InvalidateListener.
            if (parentView instanceof InvalidateListener) {
                formValueListener.setInvalidateListener((InvalidateListener) parentView);
            }

        } else if (control instanceof CalculateButton) {
            return new CalculateButtonListener((CalculateButton) control, controller, buttons, formValue);

        } else if (control instanceof GetDirectionsButton) {
            return new GetDirectionsButtonListener(context, formValue, (GetDirectionsButton) control);

        } else if (control instanceof SubscriptionButton) {
            SubscriptionButton button = (SubscriptionButton) control;
            return new SubscriptionButtonClick(button, context);

        } else if (control instanceof NavigationButton) {
            NavigationButton button = (NavigationButton) control;
            FormPresenterBase handler = null;

            // Navigation gets the controller only when it is a FormPresenterBase. Otherwise it
            // gets null.
            if (controller instanceof FormPresenterBase) {
                handler = (FormPresenterBase) controller;
            }
            return new SNavigationButtonClick(context, button, handler);

        } else if (control instanceof AddToFavoritesButton && v instanceof SAddToFavoritesButtonView) {
            // This is reached only when the view is an SAddToFavoritesButtonView. A favorites
            // button on any other view falls through to the later branches.
            return new SAddToFavoritesClick(context, (SAddToFavoritesButtonView) v, controller, control, formValue);

        } else if (PdfFormControl.isPdfFormControl(control)) {
            return new SPdfButtonFormClick(context, control, formValue);

        } else if (BrowserButton.isBrowserControl(control)) {
            BrowserButton browserButton = BrowserButton.getBrowserControl(control);

            // A browser control marked for file download gets the download action. Every other
            // browser control opens through the browser click listener.
            if(browserButton.isFileDownload()){
                return new SBrowserDownloadFileListener(context, control, formValue);
            }else{
                    return new BrowserButtonClickListener(control.getControlId(), browserButton, context, formValue, control.isControlContainer());
            }

        } else if (control instanceof SelectButton) {
            return new SelectButtonClick(context, (SelectButton) control, controller, (SViewProgressWrapper) v);

        } else if (control instanceof FileUploadInput) {
            return new DataUploadButtonListener(context, v, control, formValue);

        } else if (control instanceof TableInput) {
            return new TableInputAddClick(context, (STableInputView) v, (TableInput) control, formValue);

        } else if (control instanceof PhotoInput) {
            final PhotoInput photoInput = (PhotoInput) control;
            // Options are added in a fixed order: take photo, then library plus cloud, then draw,
            // then clear. For example, with take-photo and memos allowed and a non-empty value,
            // the chooser lists take, draw and clear.
            final CompositeListener listeners = new ChooseActionListener(context);

            if (photoInput.isAllowTakePhoto()) {
                listeners.add(new TakePhotoListener(context, photoInput));
            }

            if (photoInput.isAllowChooseFromLibrary()) {
                listeners.add(new ChooseFromLibraryListener(context, photoInput));

                String controlId = photoInput.getControlId();
                // Allowing the library also adds the cloud photo option, keyed by the control id.
                listeners.add(new CloudPhotoListener(context, controlId));
            }

            if (photoInput.isAllowMemos()) {
                final DrawListener drawListener = new DrawListener(context, photoInput, (ImageInputContract) v);
                // The drawing background is made transparent when the input has a PDF frame.
                drawListener.setTransparent(photoInput.getPdfFrame() != null);
                listeners.add(drawListener);
            }

            SValue sValue = v.getValue();
            // Clear is offered only when the view already holds a non-empty value. The view must
            // implement SCanBeCleared.
            if (sValue != null && !sValue.isEmpty()) {
                listeners.add(new ClearListener((SCanBeCleared) v));
            }

            listener = listeners;
            return listener;

        } else if (control instanceof DrawingInput) {
            final DrawingInput drawingInput = (DrawingInput) control;
            final DrawListener drawListener = new DrawListener(context, control, (ImageInputContract) v);
            // Drawing input keeps the aspect ratio. Draw is always the first option, followed by
            // clear when a value exists.
            drawListener.setKeepAspectRatio(true);
            drawListener.setTransparent(drawingInput.getPdfFrame() != null);

            final CompositeListener listeners = new ChooseActionListener(context);
            listeners.add(drawListener);
            listener = listeners;

            if(v.getValue() != null && !v.getValue().isEmpty()) {
                listeners.add(new ClearListener((SCanBeCleared) v));
            }
            return listener;

        } else if (control instanceof AudioInput) {
            AudioInput audioInput = (AudioInput) control;
            return new AudioInputClickListener(context, audioInput, (AudioInputViewContract) v);

        } else if (control instanceof DocumentUploadInput) {
            DocumentUploadInput documentInput = (DocumentUploadInput) control;

            // The PDF document type gets the PDF-specific listener. Every other type gets the
            // generic document listener.
            if (documentInput.getDocumentType() == DocumentUploadInput.DocumentType.PDF) {
                return new PdfDocumentInputClickListener(context, documentInput, (DocumentInputViewContract) v);
            } else {
                return new AnyDocumentInputClickListener(context, documentInput, (DocumentInputViewContract) v);
            }

        } else if (control instanceof LocationInput) {
            LocationInput locationInput = (LocationInput) control;
            return new LocationInputClickListener(context, locationInput, (LocationInputContract) v);

        } else if (control instanceof CodeInput) {
            CodeInput codeInput = (CodeInput) control;
            return new CodeInputClickListener(context, codeInput);

        } else if (control instanceof VideoInput) {
            VideoInput videoInput = (VideoInput) control;
            return new VideoInputClickListener(context, videoInput, (VideoInputViewContract) v);

        } else if (control instanceof ReminderButton || wrappedControl instanceof ReminderButton) {
            // Matches a reminder button whether it is the control itself or the control it wraps.
            return new RemindersClickListener(context, control, formValue);

        } else if (control instanceof DataPreloadButton) {
            DataPreloadButton preloadButton = (DataPreloadButton) control;
            // The view's value is cast to SSearchableValue in both cases. Offline mode
            // additionally requires the view to be an SOfflineButtonProgressView.
            boolean isOfflineMode = preloadButton.hasOfflineMode();
            SSearchableValue value = (SSearchableValue) v.getValue();
            if (isOfflineMode) {
                return new DataPreloadSwitchableClickListener(context, preloadButton, (SOfflineButtonProgressView) v, value);
            } else {
                return new DataPreloadClickListener(context, preloadButton, v, value);
            }

        } else if (control instanceof ServerFilteredControl || wrappedControl instanceof ServerFilteredControl) {
            ServerFilteredControl searchable;
            // When both the control and its wrapped control are server-filtered, the control
            // itself is used.
            if (control instanceof ServerFilteredControl) {
                searchable = (ServerFilteredControl) control;
            } else {
                searchable = (ServerFilteredControl) wrappedControl;
            }

            // Multiple-choice lists skip the filter readiness check.
            if (searchable instanceof MultipleChoiceList) {
                String controlId = ((MultipleChoiceList) searchable).getControlId();
                return new MultichoiceClickListener(controlId,
                        buttons, controller, v, formValue);
            } else {
                // Readiness is checked only when the view's value is an SSearchableValue. Any
                // other value counts as ready.
                boolean filterReady = true;
                if (v.getValue() instanceof SSearchableValue) {
                    filterReady = ServerSearchConditionsHelper
                            .isFilterReady(((SSearchableValue) v.getValue()).getDsSearchFilters());
                }
                if (filterReady) {
                    // Among ready filters, table selection is checked before payment. Every other
                    // control gets SFormButtonClick with the parent view.
                    if (TableSelectionControl.isTableSelectionControl(control)) {
                        return new TableSelectionClick(control, formValue);
                    } else if (searchable instanceof PaymentControl) {
                        return new SPaymentFormButtonClick(context, control, formValue, getKey());
                    } else {
                        return new SFormButtonClick(control, formValue, getKey(), parentView);
                    }
                } else {
                    // A localized message with an English default is shown instead of running the
                    // search.
                    String text = Utils.getLocalString("emptyRequieredSearchFilter", "Not enough information. Please, make sure all the necessary fields are filled out to be able to apply a search filter.");
                    return new AlertExecutor(context, text);
                }
            }
        } else if (control instanceof AddToCartButton) {
            AddToCartButton addToCartControl = (AddToCartButton) control;
            // The item may be null and is passed on unchanged.
            DatasourceItem item = formValue.getDatasourceItem();
            return new SAddToCartClickListener(context, addToCartControl, item);
        } else {
            // A null form value produces a form click with no value, and the advanced-list
            // preparation is skipped.
            if (formValue == null) {
                return new SFormButtonClick(control, null, getKey());
            }

            // For an advanced-list parent, the data source item may be replaced first. The field
            // keeps the same object with its modified item.
            if (parentView instanceof SAdvancedListView) {
                formValue = prepareFormValueForAdvancedListButton(control, formValue);
            }
            listener = new SFormButtonClick(control, formValue, getKey());
        }

        return listener;
    }

    /**
     * Each setter stores its argument and returns this for chaining. The stored state is used by
     * every later getListener call until it is replaced.
     */
    public SButtonActionFactory setButtons(List buttons) {
        this.buttons = buttons;
        return this;
    }

    public SButtonActionFactory setFormValue(SFormValue formValue) {
        this.formValue = formValue;
        return this;
    }

    public SButtonActionFactory setKey(String key) {
        this.key = key;
        return this;
    }

    public SButtonActionFactory setParentController(SView controller) {
        this.controller = controller;
        return this;
    }

    public SButtonActionFactory setParentView(View parentView) {
        this.parentView = parentView;
        return this;
    }

    public SButtonActionFactory setRequestor(NewNorranexRequestor requestor) {
        this.requestor = requestor;
        return this;
    }
}
