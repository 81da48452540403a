/*
 * Keeps radio inputs and their group values consistent inside one SFormValue. Each radio input is
 * an SRadioInputValue that carries a group id. The group itself is a separate value in the same
 * form, found by using that group id as a control id, and it holds the text of the checked input.
 * onValueUpdated stores a changed input, unchecks its siblings across the page views and copies
 * its text into the group, while updateValues goes the other way and checks each input whose text
 * matches the group's. The static helpers work on any form, and the instance methods apply them to
 * the form given at construction.
 */
package com.solrafen.norranex.ui.view;

import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.RadioInput;
import com.solrafen.norranex.config.controls.NorranexPage;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SRadioInputValue;
import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.ui.view.form.ContainerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import timber.log.Timber;

public class RadioInputManager {

    private SFormValue formValue;

    public RadioInputManager(SFormValue formValue) {
        this.formValue = formValue;
    }

    /**
     * Check if any field in radio group is enabled
     *
     * @return {@code true} if at least one field in group enabled
     */
    public static boolean isRadioGroupEnabled(String groupID, List<SValue> formValues) {
        // Each group member overwrites the flag, but a true result returns at once, so the method
        // reports whether any member is both visible and enabled; an empty list, or a group with
        // no members, gives false.
        boolean isEnabled = false;
        for (SValue value : formValues) {
            if (value instanceof SRadioInputValue) {
                SRadioInputValue radioValue = (SRadioInputValue) value;
                if (groupID.equals(radioValue.getGroupId())) {
                    if (radioValue.isVisible() && radioValue.isEnabled()) {
                        isEnabled = true;
                    } else {
                        isEnabled = false;
                    }
                }
            }
            // This check runs after every value, not only after group members, so the first
            // qualifying member ends the scan.
            if (isEnabled) {
                return isEnabled;
            }
        }
        return isEnabled;
    }

    /**
     * Update group value in from value
     * @param formValue Form with values
     */
    public static void updateGroupsValue(SFormValue formValue) {
        for (SValue value : formValue.getValues()) {
            if (value instanceof SRadioInputValue) {
                SRadioInputValue radioValue = (SRadioInputValue) value;
                if (radioValue.isChecked()) {
                    // The group's own value is found by using the group id as a control id.
                    SValue groupValue = formValue.getValueByControlId(radioValue.getGroupId());
                    if (groupValue instanceof STextValue) {
                        STextValue textValue = (STextValue) groupValue;
                        // If several inputs in one group are checked, the last one iterated sets
                        // the group text.
                        textValue.setTextValue(radioValue.getTextValue());
                        // An empty text marks the group empty: a checked input with text "" leaves
                        // the group holding "" with empty set to true.
                        textValue.setEmpty(radioValue.getTextValue().isEmpty());
                    }
                }
            }
        }
    }

    /**
     * Update radio input controls state from form value
     *
     * @param formValue Form with values
     * @param views page views to set updated values
     * @param groupId group id to update
     * @param inputControlId id of enabled radio button
     * @param inputChecked new checked state
     */
    public static void updateRadioInputValue(SFormValue formValue, Collection<SView> views, String groupId,
                                             String inputControlId, boolean inputChecked) {
        // update values of radio buttons
        for (SView view : views) {
            // Radio views are updated directly, while containers recurse through their own
            // updateRadioInputValue so that nested radios of the same group are reached.
            if (view instanceof SRadioInputView) {
                String viewControlId = view.getControlId();
                SValue value = formValue.getValueByControlId(viewControlId);
                // The input named by inputControlId is skipped so the caller's own new state is
                // kept; every other member of the group gets inputChecked.
                if (!inputControlId.equals(viewControlId) && value instanceof SRadioInputValue) {
                    SRadioInputValue currentValue = (SRadioInputValue) value;
                    if (groupId.equals(currentValue.getGroupId())) {
                        currentValue.setChecked(inputChecked);
                        // Pushing the value back to the view makes the on-screen state follow the
                        // form value.
                        view.setValue(currentValue);
                    }
                }
            } else if (view instanceof ContainerView) {
                ((ContainerView) view).updateRadioInputValue(groupId, inputControlId, inputChecked);
            }
        }
    }

    public void enableRadioGroup(String groupId, List<SValue> values) {
        boolean enabled = isRadioGroupEnabled(groupId, values);
        SValue groupValue = formValue.getValueByControlId(groupId);
        // The enabled flag is computed from the passed list but applied to the group value of this
        // manager's form.
        if (groupValue == null) {
            Timber.e("Radio group value with id = " + groupId + " not found");
            return;
        }
        groupValue.setEnabled(enabled);
    }

    /**
     * Collects RadioInput controls from every page in page order, and the raw List holds Control
     * objects.
     */
    public List getAllRadioInputs(List<NorranexPage> pages) {
        List<Control> allInputs = new ArrayList<>();
        for (NorranexPage norranexPage : pages) {
            for (Control control : norranexPage.getControls()) {
                if (control instanceof RadioInput) {
                    allInputs.add(control);
                }
            }
        }
        return allInputs;
    }

    public SValue onValueUpdated(SRadioInputValue newRadioInputValue, Collection<SView> views) {
        // The new value is added before the group lookup, so the form holds it even when it is
        // unchecked or its group is missing.
        formValue.addControlValue(newRadioInputValue);

        SValue value = formValue.getValueByControlId(newRadioInputValue.getGroupId());
        // Only a checked input changes the group, so unchecking one leaves the group text as it
        // was.
        if ((value instanceof STextValue) && newRadioInputValue.isChecked()) {
            STextValue currentValue = (STextValue) value;
            // Passing false unchecks every other input of the group across the given views, which
            // keeps at most one of them checked.
            updateRadioInputValue(formValue, views, newRadioInputValue.getGroupId(),
                    newRadioInputValue.getControlId(), false);
            currentValue.setTextValue(newRadioInputValue.getTextValue());
            value.setEmpty(newRadioInputValue.getTextValue().isEmpty());
            return currentValue;
        }
        // When the input is unchecked or the group is not an STextValue, the group value is
        // returned unchanged, or null if the form has none.
        return value;
    }

    public void updateGroupsValue() {
        updateGroupsValue(formValue);
    }

    public void updateValue(SRadioInputValue radioValue) {
        SValue value = formValue.getValueByControlId(radioValue.getGroupId());
        // An empty group leaves the input's checked state as it is rather than clearing it.
        if (value instanceof STextValue && !value.isEmpty()) {
            // The input is checked only on an exact text match: a group holding "Yes" checks the
            // input with text "Yes" and unchecks the one with "No".
            radioValue.setChecked(((STextValue) value).getTextValue().equals(radioValue.getTextValue()));
        }
    }

    public void updateValues() {
        for (SValue value : formValue.getValues()) {
            if (value instanceof SRadioInputValue) {
                updateValue((SRadioInputValue) value);
            }
        }
    }

}
