/*
 * Numeric text field for forms, configured by createView from a TextInput control. It sets the
 * hint, required flag, numeric default, scroll sizing, a signed decimal keypad, an optional
 * maximum-value check and an optional microphone button. Typing reaches the held SNumericValue
 * through TextValueChangeListener and then postOnValueChanged. That method waits 700 ms before
 * validating and notifying the SViewListener, or validates at once when no listener wants events.
 * Speech input goes through the RECORD_AUDIO permission and SpeechToTextDialogFragment to
 * onSuccess, which stores a numeric result the same way. setValue keeps its own clone of the value
 * and rewrites the text, which runs the text watcher again.
 */
package com.solrafen.norranex.ui.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.norranex.forms.R;
import com.solrafen.norranex.config.controls.DataType;
import com.solrafen.norranex.config.controls.TextInput;
import com.solrafen.norranex.config.values.SNumericValue;
import com.solrafen.norranex.config.values.SValue;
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
import org.apache.commons.lang3.math.NumberUtils;

import norranex.store2phone.com.permissiondispatcher.PermissionDialog;
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

public class SNumberInputView extends SEditTextView implements ViewLifecycleListener, SView,
        SCanBeCleared, LazyView, SpeechToTextDialogFragment.SpeechListener {
    /**
     * Bound to the looper of the thread that constructs the view. It carries only the delayed
     * value-changed runnable and is cleared in onDestroyView.
     */
    private final Handler handler = new Handler();
    private DataType dataType;
    private Validation validation;
    private SNumericValue defaultValue;
    private SNumericValue value;
    /**
     * Starts as DUMMY rather than null. onDestroyView sets it to null, which is why readers check
     * for null.
     */
    private SViewListener sViewListener = SViewListener.DUMMY;
    /**
     * Result of the last validation. It stays true when no validation is configured, and
     * needRequiredState reads it.
     */
    private boolean isValid = true;
    /**
     * Runs once the 700 ms delay has passed without further input. It validates first so the
     * listener sees a value whose validity is already updated.
     */
    private Runnable onValueChangedRunnable = new Runnable() {
        @Override
        public void run() {
            validate();
            notifySViewListener();
        }
    };

    public SNumberInputView(Context context, String inputThemeName) {
        super(context, inputThemeName);
    }

    public static SView createView(Context context, TextInput ctrl) {
        SNumberInputView view = new SNumberInputView(context, ctrl.getInputThemeName());
        view.setControlId(ctrl.getControlId());

        if (StringUtils.isNotBlank(ctrl.getPlaceHolder())) {
            view.setHint(ctrl.getPlaceHolder());
        }

        view.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);

        view.setRequired(ctrl.isRequired());

        String defaultValueString = ctrl.getDefaultValue();
        // A default is applied only to text that NumberUtils accepts as a number. For example,
        // "12.5" becomes a BigDecimal default, while "abc" leaves no default.
        if (StringUtils.isNotBlank(defaultValueString) && NumberUtils.isNumber(defaultValueString)) {
            SNumericValue defaultValue = new SNumericValue(ctrl.getControlId());
            defaultValue.setDecimalValue(new BigDecimal(defaultValueString));
            view.setDefaultValue(defaultValue);
        }
        view.setDataType(ctrl.getDataType());

        CompoundValidation validation = new CompoundValidation();
        // Bit flags are combined with OR across the steps below and applied once with
        // setInputType.
        int inputType = 0;
        if (ctrl.isScrollable()) {
            inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            view.setAutoExtension(ctrl.getAutoExtension());
            // Scrollable controls require the context to be a NorranexContext.
            NorranexContext norranexContext = (NorranexContext) context;
            double scale = norranexContext.getNorranexResources().getScale();
            // Maximum height is multiplied by the resource scale, so 200 at scale 1.5 gives 300.
            // The frame height used for the minimum is applied without scaling.
            view.setMaxHeight((int) (ctrl.getMaxHeight() * scale));

            if (ctrl.getFrame() != null) {
                view.setMinHeight((int) ctrl.getFrame().getHeight());
            }

            // Scrollable fields replace the earlier centered-vertical gravity with top-left
            // gravity.
            view.setGravity(Gravity.LEFT | Gravity.TOP);
        }

        // The number class with the signed and decimal flags lets the keypad enter a minus sign
        // and a decimal point.
        inputType |= InputType.TYPE_CLASS_NUMBER;
        inputType |= InputType.TYPE_NUMBER_FLAG_SIGNED;
        inputType |= InputType.TYPE_NUMBER_FLAG_DECIMAL;

        // The watcher holds the view only through a WeakReference.
        view.addTextChangedListener(new TextValueChangeListener(view));

        // A maximum of 0 is treated as having no maximum check.
        if (ctrl.getMaxValue() != 0) {
            validation.add(ValidationsFactory.maxNumber(BigDecimal.valueOf(ctrl.getMaxValue())));
        }

        // validation stays null when nothing was added, so validate() and needRequiredState skip
        // it entirely.
        if (!validation.isEmpty()) {
            view.validation = validation;
        }

        view.setInputType(inputType);
        view.setTypeface(StylingUtils.getTypeFaceOneOf(ctrl.getCustomFontName()));

        if (ctrl.isShowSpeechToText()) {
            view.addSpeechToTextButton();
        }

        return view;
    }

    private void checkPermissionAndStartRecord() {
        // The context must be an RxPermissionDispatcherActivity for this cast.
        RxPermissionDispatcher rxPermissionDispatcher = new RxPermissionDispatcher((RxPermissionDispatcherActivity) getContext());
        rxPermissionDispatcher.requestPermissionResultEach(Manifest.permission.RECORD_AUDIO)
                .subscribe(permissionResult -> {
                    // There are four outcomes: the permission missing from the manifest shows a
                    // toast, granted opens the dialog, a denial with a rationale shows the
                    // explanation, and any other denial does nothing.
                    if (!permissionResult.isContainsInManifest()) {
                        Toast.makeText(getContext(), R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
                    } else if (permissionResult.isGranted()) {
                        startSpeechToText();
                    } else if (RxPermissionDispatcher.shouldShowRequestPermissionRationale(
                            (Activity) getContext(), Manifest.permission.RECORD_AUDIO)) {
                        doShowRationale();
                    }
                });
    }

    private void doShowRationale() {
        PermissionDialog.Builder
                .withContext(getContext())
                .setMessage("Microphone permission is needed for speech to text")
                .setOpenSettingsButton(Utils.getLocalString("settingsButton", "Settings"))
                .setNegativeButtonText(Utils.getLocalString("cancelButton", "Cancel"))
                .build()
                .showExplanation();
    }

    private void notifySViewListener() {
        // The field is read once and then null-checked, because onDestroyView sets it to null.
        SViewListener callback = sViewListener;
        if (callback != null && callback.wantReceive()) {
            callback.onValueChanged(value);
        }
    }

    private void startSpeechToText() {
        String speechStopButton = Utils.getLocalString("speechStopButton", "Stop");
        DialogFragment mDialogFragment = SpeechToTextDialogFragment.Companion.newInstance(
                Utils.getLocalString("speechTitle", "Say something"),
                speechStopButton,
                this);

        // The context must be an AppCompatActivity to reach its support FragmentManager.
        AppCompatActivity activity = (AppCompatActivity) getContext();

        // The fragment's class name is used as its tag.
        mDialogFragment.show(activity.getSupportFragmentManager(), mDialogFragment.getClass().getName());
    }

    private void validate() {
        // Does nothing when no validation is configured, leaving isValid true and the error
        // display unchanged.
        if (validation != null) {
            // Status 0 means the value passed validation
            isValid = validation.validate(getValue()).getStatus() == 0;

            InstructionsPresenter instructionsPresenter = getInstructionsPresenter();
            if (instructionsPresenter != null) {
                if (!isValid) {
                    instructionsPresenter.showError();
                } else {
                    instructionsPresenter.hideError();
                }
            }
            updateState();
        }
    }

    protected void addSpeechToTextButton() {
        ImageView imageView = new ImageView(getContext());
        // The height matches the parent so the icon fills the height of afterTextGroup.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
        imageView.setImageResource(R.drawable.ic_mic_black_24dp);
        imageView.setClickable(true);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissionAndStartRecord();
            }
        });
        // Index 0 places the microphone before any other view already in afterTextGroup.
        afterTextGroup.addView(imageView, 0);
    }

    @Override
    public void clear() {
        // Requires a value to have been set first, since getValue returns null until then. After
        // clearing, setValue writes empty text.
        SNumericValue value = getValue();
        value.clear();
        setValue(value);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public SNumericValue getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(SNumericValue defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public void getLazyValue(final LazyValueCallback callback) {
        // The callback is answered synchronously with the current value.
        callback.onValueReceived(getValue());
    }

    @Override
    public SNumericValue getValue() {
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

    @Override
    protected boolean needRequiredState() {
        // The field is also styled as required when the last validation failed.
        return super.needRequiredState() || (validation != null && !isValid);
    }

    @Override
    public void onDestroyView() {
        // Drops any pending delayed notification, then nulls both listeners so later callbacks
        // skip them.
        handler.removeCallbacksAndMessages(null);
        sViewListener = null;
        listener = null;
    }

    @Override
    public void onError(String errorMessage) {
        if (errorMessage != null) {
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSuccess(String result) {
        // Only numeric results are used. For example, "42" sets the value, while "forty two" is
        // ignored.
        if (StringUtils.isNotBlank(result) && NumberUtils.isNumber(result)) {
            SNumericValue value = getValue();
            if (value == null) {
                value = new SNumericValue(getControlId());
            }
            value.setDefault(false);
            value.setDecimalValue(new BigDecimal(result));
            // setValue also rewrites the text, and listener comes from the superclass and is
            // nulled in onDestroyView.
            setValue(value);

            this.listener.onUserInput();

            postOnValueChanged();
        }
    }

    public void postOnValueChanged() {
        // Each call cancels the pending run. For example, changes at 0, 300 and 600 ms produce one
        // validate-and-notify at about 1300 ms.
        handler.removeCallbacksAndMessages(null);
        SViewListener callback = sViewListener;
        if (callback != null && callback.wantReceive()) {
            handler.postDelayed(onValueChangedRunnable, 700);
        } else {
            // With no interested listener, validation runs immediately and no notification is
            // sent.
            validate();
        }
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public void setSViewListener(SViewListener sViewListener) {
        this.sViewListener = sViewListener;
    }

    public void setValue(SNumericValue value) {
        // Stores value.clone(getControlId()) rather than the passed object, so a null value throws
        // here.
        this.value = value.clone(getControlId());

        // An empty value writes "" and otherwise the BigDecimal text, for example "12.50". The
        // setText call runs the watcher, which parses non-empty text back into the value and posts
        // a change.
        String text = this.value.isEmpty() ? "" : this.value.decimalValue().toString();
        setText(text);
    }

    @Override
    public void setValue(final SValue value) {
        setValue((SNumericValue) value);
    }

    @Override
    public void setViewEnabled(boolean viewEnabled) {
        super.setViewEnabled(viewEnabled);
        // The enabled state is mirrored onto the current value only when one exists.
        if (value != null) {
            value.setEnabled(viewEnabled);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
        if (value != null) {
            value.setVisible(visible);
        }
    }

    private static class TextValueChangeListener implements TextWatcher {
        /**
         * A raw WeakReference, so the watcher does not keep the view reachable on its own.
         */
        private final WeakReference textViewRef;

        public TextValueChangeListener(SNumberInputView view) {
            this.textViewRef = new WeakReference(view);
        }

        public void afterTextChanged(Editable editable) {
            SNumberInputView view = (SNumberInputView) textViewRef.get();
            String text = editable.toString();

            // Text that is not numeric leaves the previous decimal value unchanged, while text the
            // user cleared empties it. Before setValue is first called, typing updates nothing.
            if (view.getValue() != null && (NumberUtils.isNumber(text)
                    || (text.isEmpty() && !view.getValue().isEmpty()))) {
                // Example: typing "-" at the start of a negative number is not numeric, so the
                // value and listeners are left alone. "-3.5" then sets the value to -3.5 and marks
                // it as not default.
                view.getValue().setDefault(false);
                // Empty text stores a null decimal, which makes the value empty.
                view.getValue().setDecimalValue(text.isEmpty() ? null : new BigDecimal(text));

                view.postOnValueChanged();
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

}
