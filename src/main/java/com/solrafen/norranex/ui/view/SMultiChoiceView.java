/*
 * A non-focusable text field showing a multiple-choice selection, joined with the control's
 * delimiter. Loading choices and showing the selection dialog are handed to an
 * AbstractChoicesSource built by ChoiceSourceFactory, which reports back through valueChanged and
 * showInternalProgress. Search filters stored in the value, read under the key "null", decide
 * whether choices are refreshed or the selection is cleared. init must run before setValue, clear
 * or showChoicesDialog, because it sets control and choiceSourceImpl.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.solrafen.norranex.config.controls.MultipleChoiceList;
import com.solrafen.norranex.config.values.SListValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.interfaces.ViewLifecycleListener;
import com.solrafen.norranex.ui.listeners.UserInputListener;
import com.solrafen.norranex.utils.ServerSearchConditionsHelper;
import com.solrafen.norranex.utils.StylingUtils;
import com.solrafen.norranex.utils.ViewUtils;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class SMultiChoiceView extends SEditTextView implements ViewLifecycleListener, MultiChoiceViewContract, SView, View.OnClickListener, SCanBeCleared, SClickable {

    private MultipleChoiceList control;

    /**
     * Starts as DUMMY so valueChanged can notify before a listener is set; onDestroyView sets it
     * to null, hence the null check there.
     */
    private SViewListener sViewListener = SViewListener.DUMMY;
    private SButtonListener sButtonListener;
    private UserInputListener listener;
    private SListValue value;
    private ProgressBar progressBar;
    private SValue defaultValue;
    private AbstractChoicesSource choiceSourceImpl;

    public SMultiChoiceView(Context context, String inputThemeName) {
        super(context, inputThemeName);
    }

    public static SView createView(final Context context, final MultipleChoiceList inputControl) {
        SMultiChoiceView v = new SMultiChoiceView(context, inputControl.getInputThemeName());
        v.setControlId(inputControl.getControlId());
        // Not focusable, so a tap fires onClick instead of opening the keyboard.
        v.setFocusable(false);
        v.init(inputControl);
        v.setOnClickListener(v);
        return v;
    }

    private AbstractChoicesSource getImplementation() {
        return choiceSourceImpl;
    }

    /**
     * Shows the error only when the control is required and nothing is selected; otherwise it
     * hides it.
     */
    private void refreshInstructions() {
        InstructionsPresenter instructionsPresenter = getInstructionsPresenter();
        if (instructionsPresenter == null) {
            return;
        }
        if (control.isRequired() && (getValue() == null || getValue().isEmpty())) {
            instructionsPresenter.showError();
        } else {
            instructionsPresenter.hideError();
        }
    }

    @Override
    public void clear() {

        // Works on a clone and also clears the checked hashes in the choice source, so the dialog
        // no longer shows the old selection. valueChanged stores the result and notifies.
        SListValue value = getValue().clone(getControlId());
        value.setEmpty(true);
        value.getData().clear();
        getImplementation().clearCheckedHashes();
        valueChanged(value);
    }

    public void filterChanged() {
        // When the filters are not ready, a non-empty selection is cleared and nothing is
        // refreshed. Otherwise the source reloads with the filter stored under "null".
        if (!ServerSearchConditionsHelper.isFilterReady(value.getDsSearchFilters())) {
            Timber.d("search filter is not ready");
            if (value!=null && !value.getData().isEmpty()) {
                clear();
            }
            return;
        }
        getImplementation().refresh(value.getDsSearchFilters().get("null"));
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    public SValue getDefaultValue() {
        return defaultValue;
    }

    @Override
    public UserInputListener getListener() {
        return listener;
    }

    @Override
    public SListValue getValue() {
        return value;
    }

    public void init(final MultipleChoiceList ctl) {

        // The progress bar is added hidden, ahead of the text, and shown only while choices load.
        progressBar = new ProgressBar(getContext());
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ((LinearLayout.LayoutParams) progressBar.getLayoutParams()).gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        progressBar.setVisibility(GONE);
        beforeTextGroup.addView(progressBar);

        control = ctl;

        // A blank placeholder leaves the existing hint unchanged.
        if (StringUtils.isNotBlank(control.getPlaceHolder())) {
            setHint(control.getPlaceHolder());
        }
        setTypeface(StylingUtils.getTypeFaceOneOf(control.getCustomFontName()), StylingUtils.getStyleByName(control.getCustomFontStyle()));
        setOnClickListener(this);
        setRequired(control.isRequired());
        // Created last, after control has been assigned, since the factory reads the control.
        choiceSourceImpl = ChoiceSourceFactory.getChoiceSourceImpl(control, this);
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
    public void onClick(View view) {
        // Taps are ignored while the view is disabled.
        if (!isEnabled() || !isViewEnabled()) {
            return;
        }

        if (sButtonListener != null) {
            sButtonListener.onSButtonClick(this);
        }
    }

    /**
     * Drops all listener references and destroys the choice source; afterwards valueChanged stores
     * values without notifying anyone.
     */
    @Override
    public void onDestroyView() {
        sViewListener = null;
        listener = null;
        sButtonListener = null;
        if (this.choiceSourceImpl != null) {
            choiceSourceImpl.onDestroy();
        }
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public void setDefaultValue(SValue defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public void setSButtonClickListener(SButtonListener listener) {
        this.sButtonListener = listener;
    }

    @Override
    public void setSViewListener(SViewListener viewListener) {
        this.sViewListener = viewListener;
    }

    @Override
    public void setUserInputListener(UserInputListener listener) {
        this.listener = listener;
    }

    public void setValue(SListValue value) {
        // The argument must be non-null since it is cloned. For example, data ["a", "b"] with
        // delimiter ", " shows "a, b".
        this.value = value.clone(getControlId());
        setText(StringUtils.join(this.value.getData(), control.getDelimiter()));
        refreshInstructions();
    }

    @Override
    public void setValue(SValue value) {
        setValue((SListValue) value);
    }

    @Override
    public void setViewEnabled(boolean isEnabled) {
        super.setViewEnabled(isEnabled);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    public void showChoicesDialog() {
        getImplementation().showDialog(control.getOptions(), value.getDsSearchFilters().get("null"));
    }

    /**
     * Ignored while the view is not visible. During loading the spinner shows and the hint is
     * emptied; afterwards the control's placeholder comes back.
     */
    @Override
    public void showInternalProgress(boolean inProgress) {
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        String placeholder;
        if (inProgress) {
            progressBar.setVisibility(VISIBLE);
            placeholder = "";
        } else {
            progressBar.setVisibility(GONE);
            placeholder = control.getPlaceHolder();
        }
        setHint(placeholder);
    }

    /**
     * Refreshes only when something is already selected, so an empty selection triggers no load.
     */
    public void updateSelection() {
        if (value != null && !value.getData().isEmpty()) {
            getImplementation().refresh(value.getDsSearchFilters().get("null"));
        }
    }

    /**
     * Listeners receive the stored clone, set by setValue first.
     */
    @Override
    public void valueChanged(SListValue value) {
        setValue(value);
        if (sViewListener != null && sViewListener.wantReceive()) {
            sViewListener.onValueChanged(this.value);
        }
    }
}
