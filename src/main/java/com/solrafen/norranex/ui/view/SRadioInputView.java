/*
 * A radio button bound to a RadioInput control and an SRadioInputValue. createView makes it
 * non-focusable, applies the control's font, yes/no images and icon. setValue keeps a clone made
 * under this view's control id, so state changes are written to that copy. toggle can only check
 * the button, never uncheck it.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.widget.CompoundButton;

import com.solrafen.norranex.config.controls.RadioInput;
import com.solrafen.norranex.config.values.SRadioInputValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.utils.StylingUtils;
import com.solrafen.norranex.utils.ViewUtils;

public class SRadioInputView extends TwoStateInputView {

  private RadioInput control;
  private SRadioInputValue value;

  public SRadioInputView(Context context) {
    super(context);
  }

  public static SView createView(Context context, RadioInput control) {
    SRadioInputView radioBtn = new SRadioInputView(context);

    radioBtn.setFocusable(false);
    radioBtn.setControl(control);
    radioBtn.setControlId(control.getControlId());
    radioBtn.setTypeface(StylingUtils.getTypeFaceOneOf(control.getCustomFontName()),
        StylingUtils.getStyleByName(control.getCustomFontStyle()));

    radioBtn.setYesImageUri(control.getYesImage());
    radioBtn.setNoImageUri(control.getNoImage());
    radioBtn.loadIcon();
    return radioBtn;
  }

  public RadioInput getControl() {
    return control;
  }

  @Override
  public SRadioInputValue getValue() {
    return value;
  }

  @Override
  public boolean isVisible() {
    return ViewUtils.isVisible(this);
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    super.onCheckedChanged(buttonView, isChecked);

    // Only a change to checked is written into the value; unchecking leaves it as it was. The
    // value must be set before any check change, because it is read here.
    if (isChecked && !value.isChecked()) {
      value.setChecked(isChecked);
    }
  }

  public void setControl(RadioInput control) {
    this.control = control;
  }

  public void setValue(SRadioInputValue value) {
    // A null value is ignored and the previous value is kept.
    if (value == null) {
      return;
    }
    this.value = value.clone(getControlId());
    // The button is checked only when the value is both checked and not empty.
    setChecked(this.value.isChecked() && !(this.value.isEmpty()));
  }

  @Override
  public void setValue(SValue value) {
    setValue((SRadioInputValue) value);
  }

  @Override
  public void setVisible(boolean visible) {
    ViewUtils.setVisible(this, visible);
  }

  /**
   * <p>Checks this button if it is not checked yet and notifies the listener.</p>
   */
  @Override
  public void toggle() {
    // An already checked button ignores toggle, so tapping it again cannot uncheck it, and only a
    // real change notifies the listener.
    if (!isChecked()) {
      super.toggle();
      SViewListener listener = sViewListener;
      if (listener != null && listener.wantReceive()) {
        sViewListener.onValueChanged(value);
      }
    }
  }
}
