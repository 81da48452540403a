/*
 * Builds and runs a configurable text field: createView reads a TextInput config to choose
 * keyboard flags, formatting watchers and a CompoundValidation, then returns the finished view.
 * User edits flow from an attached TextWatcher through textChanged into the shared STextValue held
 * in value, and postOnValueChanged debounces validation and the SViewListener callback on one
 * Handler. Edits are only recorded once setValue has run, because the watchers skip textChanged
 * while value is null. Currency fields switch between a formatted display and a raw decimal on
 * focus changes, and an optional microphone button inserts speech-to-text results at the cursor.
 */
package com.solrafen.norranex.ui.view;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.norranex.forms.R;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.DataType;
import com.solrafen.norranex.config.controls.Instructions;
import com.solrafen.norranex.config.controls.TextInput;
import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.ActivityLifecycleListener;
import com.solrafen.norranex.interfaces.LazyView;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.interfaces.ViewLifecycleListener;
import com.solrafen.norranex.speechtotext.SpeechToTextDialogFragment;
import com.solrafen.norranex.ui.NorranexContext;
import com.solrafen.norranex.ui.validation.CompoundValidation;
import com.solrafen.norranex.ui.validation.Validation;
import com.solrafen.norranex.ui.validation.ValidationsFactory;
import com.solrafen.norranex.utils.StylingUtils;
import com.solrafen.norranex.utils.Utils;
import com.solrafen.norranex.utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

import norranex.store2phone.com.permissiondispatcher.PermissionDialog;
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

public class STextInputView extends SEditTextView implements ViewLifecycleListener, SView, SCanBeCleared, LazyView,
        ActivityLifecycleListener, SpeechToTextDialogFragment.SpeechListener {

    /**
     * Watcher attached while a currency field is unfocused; CurrencyFocusChangeListener swaps it
     * with textValueChangeListener, and both stay null for other data types.
     */
    protected CurrencyFormatter currencyFormatter;
    /**
     * Watcher attached while a currency field has focus; for other data types createView adds a
     * separate instance and leaves this field null.
     */
    protected TextValueChangeListener textValueChangeListener;
    private STextValue defaultValue;
    /**
     * Starts as SViewListener.DUMMY rather than null; onDestroyView sets it to null, after which
     * postOnValueChanged only validates.
     */
    private SViewListener sViewListener = SViewListener.DUMMY;
    private DataType dataType;
    /**
     * One handler serves the debounced onValueChangedRunnable, so clearing its callbacks cancels
     * any pending run.
     */
    private final Handler handler = new Handler();
    /**
     * Result of the last validate(); stays true when no validation rules were configured.
     */
    private boolean isValid = true;
    /**
     * Null unless createView added at least one rule, and while null validate() does nothing.
     */
    private Validation validation;
    /**
     * The form value being edited; textChanged mutates this same instance rather than replacing
     * it.
     */
    private STextValue value;
    /**
     * Kept so onPause can close the dialog this view opened.
     */
    private SpeechToTextDialogFragment speechToTextDialog = null;

    public STextInputView(Context context, String inputThemeName) {
        super(context, inputThemeName);
    }

    /**
     * The context must be an activity that is both an RxPermissionDispatcherActivity and an
     * AppCompatActivity, or the casts throw. A permission missing from the manifest shows a toast,
     * a granted one opens the speech dialog, a denial with a rationale shows the settings dialog,
     * and a denial without one does nothing.
     */
    private void checkPermissionAndStartRecord() {
        new RxPermissionDispatcher((RxPermissionDispatcherActivity) getContext())
                .requestPermissionResultEach(Manifest.permission.RECORD_AUDIO)
                .subscribe(permissionResult -> {
                    if (!permissionResult.isContainsInManifest()) {
                        Toast.makeText(getContext(), R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (permissionResult.isGranted()) {
                        startSpeechToText();
                        return;
                    }
                    if (RxPermissionDispatcher.shouldShowRequestPermissionRationale
                            (((AppCompatActivity) getContext()), Manifest.permission.RECORD_AUDIO)) {
                        doShowRationale();
                    }
                });
    }

    /**
     * Acts only when the app config is loaded and its control with this id is a PHONE TextInput;
     * it strips every non-digit in place, so (555) 123-4567 becomes 5551234567.
     */
    private void clearPhoneNumber(STextValue value) {
        Config appConfig = GlobalApplication.getInstance().getAppConfig();
        if (appConfig != null) {
            Control control = appConfig.getControlById(controlId);
            if (control instanceof TextInput && ((TextInput) control).getDataType() == DataType.PHONE) {
                String phoneNumber = value.getTextValue().replaceAll("\\D", "");
                value.setTextValue(phoneNumber);
            }
        }
    }

    /**
     * Flags are gathered into inputType and rules into one CompoundValidation while the config is
     * read, and both are applied to the view only near the end.
     */
    public static SView createView(Context context, TextInput textInput){
        STextInputView textInputView = new STextInputView(context, textInput.getInputThemeName());
        textInputView.setControlId(textInput.getControlId());
        if (StringUtils.isNotBlank(textInput.getPlaceHolder())) {
            textInputView.setHint(textInput.getPlaceHolder());
        }
        textInputView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        textInputView.setRequired(textInput.isRequired());

        if (StringUtils.isNotBlank(textInput.getDefaultValue())){
            STextValue defaultValue = new STextValue();
            defaultValue.setTextValue(textInput.getDefaultValue());
            textInputView.setDefaultValue(defaultValue);
        }
        DataType dataType = textInput.getDataType();
        textInputView.setDataType(dataType);

        CompoundValidation validation = new CompoundValidation();
        // Bit flags ORed together; the multi-line flag from the scrollable branch combines with
        // the class chosen by data type.
        int inputType = 0;

        if (textInput.isScrollable()) {
            textInputView.setAutoExtension(textInput.getAutoExtension());
            double resizeScale = ((NorranexContext) context).getNorranexResources().getScale();
            // Config heights are scaled to the screen. For example, 200 at scale 1.5 becomes 300.
            // The context must be a NorranexContext.
            textInputView.setMaxHeight((int) (textInput.getMaxHeight() * resizeScale));
            if (textInput.getFrame() != null) {
                textInputView.setMinHeight((int) (textInput.getFrame().getHeight() * resizeScale));
            }
            textInputView.setGravity(Gravity.TOP | Gravity.LEFT);
            inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        Validation dataTypeValidation;
        // NUMBER and CURRENCY allow signed decimals but get no format rule here; a numeric limit
        // can still come from maxValue below.
        if (DataType.NUMBER.equals(dataType) || DataType.CURRENCY.equals(dataType)) {
            inputType |= InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        } else if (DataType.WEB_SITE.equals(dataType)) {
            inputType |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
            dataTypeValidation = ValidationsFactory.webAddress();
            validation.add(dataTypeValidation);

        } else if (DataType.PHONE.equals(dataType)) {
            inputType |= InputType.TYPE_CLASS_PHONE;
            dataTypeValidation = ValidationsFactory.phone();
            validation.add(dataTypeValidation);

        } else if (DataType.EMAIL.equals(dataType)) {
            inputType |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            dataTypeValidation = ValidationsFactory.email();
            validation.add(dataTypeValidation);

        } else if (DataType.TEXT.equals(dataType)) {
            inputType |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;

        } else if (DataType.PASSWORD.equals(dataType)) {
            inputType |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;

        } else if (DataType.CUSTOM.equals(dataType)) {
            inputType |= InputType.TYPE_CLASS_TEXT;
            Instructions instructions = textInput.getInstructions();
            // A custom rule is added only when instructions exist and carry a non-empty pattern.
            if (instructions != null && StringUtils.isNotEmpty(instructions.getValidationRegex())) {
                dataTypeValidation = ValidationsFactory.customRegex(instructions.getValidationRegex());
                validation.add(dataTypeValidation);
            }
        }

        // Only currencyFormatter starts attached for currency; textValueChangeListener is added
        // only when the field first gains focus, through the focus listener.
        if (DataType.CURRENCY.equals(dataType)) {
            textInputView.currencyFormatter = new CurrencyFormatter(textInputView);
            textInputView.textValueChangeListener = new TextValueChangeListener(textInputView);
            textInputView.addTextChangedListener(textInputView.currencyFormatter);
            textInputView.setOnFocusChangeListener(new CurrencyFocusChangeListener(textInputView));
            // Done, Enter or Back clears focus, which makes the focus listener reformat the
            // amount.
            textInputView.setOnEditorActionListener(new EditorActionListener(textInputView));
            // Back arriving here also clears focus, so the amount is reformatted the same way.
            textInputView.setKeyPreImeListener(new CurrencyKeyPreImeListener(textInputView));

        } else if (DataType.SSN.equals(dataType)) {
            textInputView.addTextChangedListener(new MaskTextWatcher("###-##-####"));
            textInputView.addTextChangedListener(new TextValueChangeListener(textInputView));
            dataTypeValidation = ValidationsFactory.ssn();
            validation.add(dataTypeValidation);

        } else if (DataType.ZIP.equals(dataType)) {
            textInputView.addTextChangedListener(new MaskTextWatcher("#####-####"));
            textInputView.addTextChangedListener(new TextValueChangeListener(textInputView));
            dataTypeValidation = ValidationsFactory.zip();
            validation.add(dataTypeValidation);

        } else if (DataType.PHONE.equals(dataType)) {
            textInputView.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
            textInputView.addTextChangedListener(new TextValueChangeListener(textInputView));

        } else {
            textInputView.addTextChangedListener(new TextValueChangeListener(textInputView));
        }

        // A max value of 0 means no limit; for NUMBER and CURRENCY it caps the numeric amount,
        // otherwise it caps the number of characters.
        if (textInput.getMaxValue() != 0) {
            Validation maxValueValidation;
            if (DataType.NUMBER.equals(dataType) || DataType.CURRENCY.equals(dataType)) {
                maxValueValidation = ValidationsFactory.maxNumber(BigDecimal.valueOf(textInput.getMaxValue()));
            } else {
                maxValueValidation = ValidationsFactory.maxChars(textInput.getMaxValue());
            }
            validation.add(maxValueValidation);
        }

        // An empty compound is not kept, so validate() and the invalid branch of needRequiredState
        // stay inactive.
        if (!validation.isEmpty()){
            textInputView.validation = validation;
        }
        // SSN and ZIP accept only the digits 0 to 9 through a key listener, and the collected
        // inputType, including any multi-line flag, is not applied to them.
        if (DataType.SSN.equals(dataType) || DataType.ZIP.equals(dataType)) {
            textInputView.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
        } else {
            textInputView.setInputType(inputType);
        }

        textInputView.setTypeface(StylingUtils.getTypeFaceOneOf(textInput.getCustomFontName()));
        if (textInput.isShowSpeechToText()){
            textInputView.addSpeechToTextButton();
        }

        return textInputView;
    }

    /**
     * Offers a route to the app settings after the microphone permission was denied; button labels
     * come from localized strings with English fallbacks.
     */
    private void doShowRationale() {
        PermissionDialog.Builder.withContext(getContext())
                .setMessage("Microphone permission is needed for speech to text")
                .setOpenSettingsButton(Utils.getLocalString("settingsButton", "Settings"))
                .setNegativeButtonText(Utils.getLocalString("cancelButton", "Cancel"))
                .build()
                .showExplanation();
    }

    /**
     * Passes the live value instance, the same object textChanged keeps mutating.
     */
    private void notifySViewListener() {
        if (sViewListener != null && sViewListener.wantReceive()) {
            sViewListener.onValueChanged(value);
        }
    }

    /**
     * Opens the dialog with this view as its SpeechListener, so results arrive in onSuccess and
     * failures in onError; the context must be an AppCompatActivity.
     */
    private void startSpeechToText() {
        String stopButtonName = Utils.getLocalString("speechStopButton", "Stop");
        String speechTitle = Utils.getLocalString("speechTitle", "Say something");
        speechToTextDialog = SpeechToTextDialogFragment.Companion.newInstance(speechTitle,
                stopButtonName, this);
        FragmentManager supportFragmentManager = ((AppCompatActivity) this.getContext()).getSupportFragmentManager();
        speechToTextDialog.show(supportFragmentManager, speechToTextDialog.getClass()
                .getName());
    }

    /**
     * A status of 0 means every rule passed. The error is shown only for invalid non-empty text,
     * so an empty invalid field just hides it; updateState runs after isValid is set.
     */
    private void validate() {
        if (validation != null) {
            isValid = (validation.validate(getValue()).getStatus() == 0);
            InstructionsPresenter instructionsPresenter = getInstructionsPresenter();
            if (instructionsPresenter != null) {
                if (!isValid && getValue() != null && StringUtils.isNotEmpty(getValue().getTextValue())) {
                    instructionsPresenter.showError();
                } else {
                    instructionsPresenter.hideError();
                }
            }
            updateState();
        }
    }

    /**
     * The button fills the row height and starts the permission flow on each tap.
     */
    protected void addSpeechToTextButton() {
        ImageView button = new ImageView(getContext());
        // Index 0 places the button first in afterTextGroup.
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        button.setImageResource(R.drawable.ic_mic_black_32dp);
        button.setClickable(true);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkPermissionAndStartRecord();
            }
        });
        this.afterTextGroup.addView(button, 0);
    }


    /**
     * Requires value to be set already; once it is marked empty, setValue renders an empty string
     * and the watchers write that empty text back into the stored value.
     */
    @Override
    public void clear() {
        STextValue value = getValue();

        value.setEmpty(true);

        setValue(value);
    }


    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public STextValue getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(STextValue defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Answers at once with the current value.
     */
    @Override
    public void getLazyValue(LazyValueCallback callback) {
        callback.onValueReceived(getValue());
    }

    public STextValue getValue() {
        return value;
    }

    @Override
    public boolean isViewEnabled() {
        return super.isViewEnabled();
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    /**
     * The field also shows the required state while it fails its validation rules.
     */
    protected boolean needRequiredState() {
        return super.needRequiredState() || (validation != null && !isValid);
    }

    /**
     * Cancels any pending debounced run so no validation or callback fires after the view is gone,
     * then drops both listeners.
     */
    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);

        sViewListener = null;
        listener = null;
    }

    @Override
    public void onError(String error) {
        if (error != null) {
            Toast.makeText(getContext(),
                    error,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Closes any speech dialog this view opened when the host pauses.
     */
    @Override
    public void onPause() {
        if (speechToTextDialog != null) {
            speechToTextDialog.dismiss();
        }
    }

    @Override
    public void onResume() {

    }

    /**
     * Blank results are ignored. The recognized text goes in at the cursor, so "hello" with the
     * cursor at 5 and the result " world" becomes "hello world", and the whole field text becomes
     * the value. A value is created if none exists; listener must be non-null. The setText inside
     * setValue already schedules a debounced run, and the later postOnValueChanged restarts that
     * timer, so only one run follows.
     */
    @Override
    public void onSuccess(String recognized) {

        if (StringUtils.isNotBlank(recognized)){
            int cursorPosition = editText.getSelectionStart();
            editText.getText().insert(cursorPosition, recognized);
            recognized = editText.getText().toString();
            STextValue value = this.getValue();
            value = value != null ? value : new STextValue(this.getControlId());
            value.setDefault(Boolean.FALSE);
            value.setTextValue(recognized);
            value.setEmpty(StringUtils.isEmpty(recognized));
            this.setValue(value);
            listener.onUserInput();
            postOnValueChanged();
        }
    }

    /**
     * Each call cancels the pending run and restarts the 700 ms wait, so keystrokes at 0, 300 and
     * 600 ms lead to a single run at 1300 ms.
     */
    public void postOnValueChanged() {
        handler.removeCallbacksAndMessages(null);

        // Listener notifications are debounced; without a listener only validation runs
        if (sViewListener != null && sViewListener.wantReceive()) {
            handler.postDelayed(onValueChangedRunnable, 700);
        } else {
            validate();
        }
    }

    private Runnable onValueChangedRunnable = new Runnable() {
        @Override
        public void run() {
            validate();
            notifySViewListener();
        }
    };

    @Override
    public void setSViewListener(SViewListener listener) {
        this.sViewListener = listener;
    }

    /**
     * Stores the result of clone(controlId), not newValue itself. setText fires the attached
     * watchers, which call textChanged and so postOnValueChanged.
     */
    public void setValue(STextValue newValue) {
        this.value = newValue.clone(this.getControlId());
        // The phone number is stripped to digits before it is rendered.
        clearPhoneNumber(value);
        // Empty values render as an empty string and currency values through
        // convertBigDecimalToCurrency; an unfocused currency field's formatter then turns that
        // display back into a decimal string for the value.
        String text = value.isEmpty() ? "" : DataType.CURRENCY.equals(getDataType()) ?
                Utils.convertBigDecimalToCurrency(value.getTextValue()) : value.getTextValue();
        setText(text);
        // setText ran the watchers, which wrote the shown, possibly reformatted, text back into
        // value through textChanged, so the digits are stripped again.
        clearPhoneNumber(value);
    }

    @Override
    public void setValue(SValue value) {
        // Throws ClassCastException for any SValue that is not an STextValue.
        setValue((STextValue) value);
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        super.setViewEnabled(enabled);
        // Mirrors the enabled flag into the value when one exists.
        SValue sValue = this.getValue();
        if (sValue != null) {
            sValue.setEnabled(enabled);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
        // Mirrors visibility into the value when one exists.
        SValue sValue = this.getValue();
        if (sValue != null) {
            sValue.setVisible(visible);
        }
    }

    /**
     * Requires a non-null value, which every watcher checks before calling. The default flag is
     * cleared because the text now comes from editing.
     */
    public void textChanged(String text) {

        STextValue value = this.getValue();

        value.setDefault(Boolean.FALSE);
        value.setTextValue(text);
        value.setEmpty(StringUtils.isEmpty(text));

        this.postOnValueChanged();
    }


    /**
     * Forwards each finished edit to textChanged through a weak reference to the view; edits
     * before the first setValue are dropped.
     */
    private static class TextValueChangeListener implements TextWatcher {

        private final WeakReference textViewRef;

        public TextValueChangeListener(STextInputView textView) {
            textViewRef = new WeakReference(textView);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            STextInputView textView = (STextInputView) textViewRef.get();

            if (textView.getValue() != null) {
                textView.textChanged(s.toString());
            }
        }
    }


    /**
     * This class makes the ending of editing when Done/Return button pressed
     */
    private static class EditorActionListener implements TextView.OnEditorActionListener {

        private final WeakReference textViewRef;

        public EditorActionListener(STextInputView textView) {
            textViewRef = new WeakReference(textView);
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // A Done action counts even without a KeyEvent. Returning true consumes the event; any
            // other action falls through to default handling.
            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                    || actionId == EditorInfo.IME_ACTION_DONE) {
                STextInputView editText = (STextInputView) textViewRef.get();
                editText.clearFocus();
                Utils.hideKeyboard(editText.getContext(), editText);
                return true;
            }
            return false;
        }
    }

    private static class CurrencyKeyPreImeListener implements KeyPreImeListener {

        private final WeakReference textViewRef;

        public CurrencyKeyPreImeListener(STextInputView textView) {
            textViewRef = new WeakReference(textView);
        }

        @Override
        public void onKeyPreIme(int keyCode, KeyEvent event) {
            // Clearing focus on Back makes the focus listener reformat the currency amount.
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                STextInputView editText = (STextInputView) textViewRef.get();
                editText.clearFocus();
            }
        }
    }

    /**
     * This class stores the numeric value of the currency input after it changed
     */
    private static class CurrencyFormatter implements TextWatcher {

        private final WeakReference textViewRef;

        public CurrencyFormatter(STextInputView textView) {
            textViewRef = new WeakReference<>(textView);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Converts the shown currency text to a decimal string before storing it, so the value
         * holds a plain number while the field shows the formatted amount.
         */
        @Override
        public void afterTextChanged(Editable s) {
            STextInputView textView = (STextInputView) textViewRef.get();
            if (textView.getValue() != null) {
                String recentText = s.toString();
                textView.textChanged(Utils.getBigDecimalFromCurrency(recentText));
            }
        }
    }

    /**
     * Swaps display and watcher on every focus change: gaining focus shows the bare decimal with
     * textValueChangeListener attached for typing, and losing it shows the formatted amount with
     * currencyFormatter attached. Each watcher is removed before setText and the other added only
     * afterwards, so the conversion reaches neither watcher and leaves the value unchanged.
     */
    private static class CurrencyFocusChangeListener implements View.OnFocusChangeListener {

        private final WeakReference textViewRef;

        public CurrencyFocusChangeListener(STextInputView textView) {
            textViewRef = new WeakReference(textView);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            TextWatcher textWatcher;
            STextInputView textView = (STextInputView) textViewRef.get();
            if (hasFocus) {
                textView.removeTextChangedListener(textView.currencyFormatter);
                textView.setText(Utils.getBigDecimalFromCurrency(textView.getText().toString()));
                textWatcher = textView.textValueChangeListener;
            } else {
                textView.removeTextChangedListener(textView.textValueChangeListener);
                textView.setText(Utils.convertBigDecimalToCurrency(textView.getText().toString()));
                textWatcher = textView.currencyFormatter;
            }

            textView.addTextChangedListener(textWatcher);
        }
    }

}
