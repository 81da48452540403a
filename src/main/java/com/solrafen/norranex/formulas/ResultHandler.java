/*
 * Sends each recalculated formula result to the single listener registered for the calculation's
 * goal: value, default value, item-list value, enable, show or show-list. Code in the same package
 * registers listeners through the setters and then calls notifyValueRecalculated once per result.
 * A goal with no listener set drops the result without error. The enable, show and show-list goals
 * forward only boolean results, unwrapped with isChecked.
 */
package com.solrafen.norranex.formulas;

import com.solrafen.norranex.config.controls.Formula;
import com.solrafen.norranex.config.values.SBooleanValue;
import com.solrafen.norranex.config.values.SValue;

public class ResultHandler {

    public interface OnValueRecalculatedListener {
        void valueRecalculated(String controlId, SValue calculatedValue);
    }

    public interface OnDefaultValueRecalculatedListener {
        void defaultValueRecalculated(String controlId, SValue calculatedValue);
    }

    public interface OnItemListValueRecalculatedListener {
        void itemListValueRecalculated(String controlId, String id, SValue calculatedValue);
    }

    public interface OnEnableRecalculatedListener {
        void enableRecalculated(String controlId, boolean enable);
    }

    public interface OnShowRecalculatedListener {
        void showRecalculated(String controlId, boolean show);
    }

    public interface OnShowListRecalculatedListener {
        void showListRecalculated(String controlId, String id, boolean show);
    }

    private OnValueRecalculatedListener valueRecalculatedListener;
    private OnDefaultValueRecalculatedListener defaultValueRecalculatedListener;
    private OnItemListValueRecalculatedListener itemListValueRecalculatedListener;
    private OnEnableRecalculatedListener enableRecalculatedListener;
    private OnShowRecalculatedListener showRecalculatedListener;
    private OnShowListRecalculatedListener showListRecalculatedListener;

    /**
     * Switches on calculation.getGoal(), and each case checks its listener for null before calling
     * it. A goal outside these six cases falls to default and does nothing.
     */
    void notifyValueRecalculated(Calculation calculation, SValue calculatedValue) {
        String controlId = calculation.getControlId();
        // The formula is read for every goal but dereferenced only in the ITEM_LIST_VALUE case, so
        // a calculation without a formula is harmless for the other goals.
        Formula formula = calculation.getFormula();
        switch (calculation.getGoal()) {
            case VALUE:
                if (valueRecalculatedListener != null) {
                    valueRecalculatedListener.valueRecalculated(controlId, calculatedValue);
                }
                break;
            case DEFAULT_VALUE:
                if (defaultValueRecalculatedListener != null) {
                    defaultValueRecalculatedListener.defaultValueRecalculated(controlId, calculatedValue);
                }
                break;
            case ITEM_LIST_VALUE:
                if (itemListValueRecalculatedListener != null) {
                    // The id passed here is the formula's text from getFormula(), not
                    // calculation.getChildId() as in the SHOW_LIST case.
                    itemListValueRecalculatedListener.itemListValueRecalculated(controlId, formula.getFormula(), calculatedValue);
                }
                break;
            case ENABLE:
                // Results other than SBooleanValue are skipped, so a formula that yields text or a
                // number leaves the control's enabled state unchanged; the same holds for the show
                // and show-list goals.
                if (enableRecalculatedListener != null && calculatedValue instanceof SBooleanValue) {
                    enableRecalculatedListener.enableRecalculated(controlId, ((SBooleanValue) calculatedValue).isChecked());
                }
                break;
            case SHOW:
                if (showRecalculatedListener != null && calculatedValue instanceof SBooleanValue) {
                    showRecalculatedListener.showRecalculated(controlId, ((SBooleanValue) calculatedValue).isChecked());
                }
                break;
            case SHOW_LIST:
                if (showListRecalculatedListener != null && calculatedValue instanceof SBooleanValue) {
                    // getChildId() tells the listener which list entry to show or hide, while
                    // controlId names the owning control.
                    showListRecalculatedListener.showListRecalculated(controlId, calculation.getChildId(), ((SBooleanValue) calculatedValue).isChecked());
                }
                break;
            default:
                break;
        }
    }

    /**
     * These setters are package-private, so only classes in this package can register listeners.
     * Each call replaces the earlier listener for its goal, and passing null stops that goal's
     * notifications.
     */
    void setDefaultValueRecalculatedListener(OnDefaultValueRecalculatedListener defaultValueRecalculatedListener) {
        this.defaultValueRecalculatedListener = defaultValueRecalculatedListener;
    }

    void setEnableRecalculatedListener(OnEnableRecalculatedListener enableRecalculatedListener) {
        this.enableRecalculatedListener = enableRecalculatedListener;
    }

    void setItemListValueRecalculatedListener(OnItemListValueRecalculatedListener itemListValueRecalculatedListener) {
        this.itemListValueRecalculatedListener = itemListValueRecalculatedListener;
    }

    void setShowListRecalculatedListener(OnShowListRecalculatedListener showListRecalculatedListener) {
        this.showListRecalculatedListener = showListRecalculatedListener;
    }

    void setShowRecalculatedListener(OnShowRecalculatedListener showRecalculatedListener) {
        this.showRecalculatedListener = showRecalculatedListener;
    }

    void setValueRecalculatedListener(OnValueRecalculatedListener valueRecalculatedListener) {
        this.valueRecalculatedListener = valueRecalculatedListener;
    }
}
