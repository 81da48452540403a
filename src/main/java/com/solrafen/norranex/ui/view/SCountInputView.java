/*
 * Shows a numeric count with minus and plus buttons placed before and after the text, changing the
 * value by one per tap within a configured minimum and maximum. Each change is stored as a copy of
 * the value, shown as text, passed to an updater and reported to the listener. An updater factory
 * picks the updater from the edit mode; in edit mode the new count is written to the data source
 * item that the value points to.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.norranex.forms.R;
import com.solrafen.norranex.config.FieldId;
import com.solrafen.norranex.config.controls.CountInput;
import com.solrafen.norranex.config.database.DataSourceManager;
import com.solrafen.norranex.config.values.SCountValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.mapper.NumericValueMapper;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.utils.ViewUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class SCountInputView extends SEditTextView implements SView, View.OnClickListener {

    /**
     * Set by createView; onClick calls it on every accepted change, so it must be set before the
     * first tap.
     */
    CountUpdaterImp countUpdaterImp;
    /**
     * Starts as the DUMMY listener, but setSViewListener may store null, which is why
     * notifySViewListener checks for it.
     */
    private SViewListener sViewListener = SViewListener.DUMMY;
    private SCountValue value;
    private ImageView minusButton;
    private ImageView plusButton;
    private BigDecimal minValue;
    private BigDecimal maxValue;

    public SCountInputView(Context context, String inputThemeName) {
        super(context, inputThemeName);
    }

    /**
     * Limits come from the control as ints and are kept as BigDecimal, so they compare directly
     * with the count.
     */
    public static SCountInputView createView(Context context, CountInput control, CountUpdaterImp countUpdaterImp) {
        final SCountInputView result = new SCountInputView(context, control.getInputThemeName());
        result.setGravity(Gravity.CENTER);
        // Not focusable, so the count changes only through the buttons and not by typing.
        result.setFocusable(false);
        result.setControlId(control.getControlId());
        result.setMinValue(control.getMinValue());
        result.setMaxValue(control.getMaxValue());
        result.setCountUpdaterImp(countUpdaterImp);
        return result;
    }

    /**
     * Sends the current value only when a listener is set and says it wants to receive changes.
     */
    private void notifySViewListener() {
        final SViewListener viewListener = sViewListener;
        if (viewListener != null) {
            if (viewListener.wantReceive()) {
                viewListener.onValueChanged(this.value);
            }
        }
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public SCountValue getValue() {
        return value;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // The buttons go into the before- and after-text groups that super.init provides, so
        // super.init must run first.
        minusButton = new ImageView(getContext());
        minusButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        minusButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_remove_black, null));
        minusButton.setClickable(true);
        minusButton.setOnClickListener(this);
        beforeTextGroup.addView(minusButton);
        plusButton = new ImageView(getContext());
        plusButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        plusButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_add_black, null));
        plusButton.setClickable(true);
        plusButton.setOnClickListener(this);
        afterTextGroup.addView(plusButton);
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
    public void onClick(View v) {
        // Reads the stored value directly, so setValue must have been called before any tap.
        BigDecimal newValue = value.decimalValue();
        if (v.equals(minusButton)) {
            newValue = newValue.subtract(BigDecimal.ONE);
        } else if (v.equals(plusButton)) {
            newValue = newValue.add(BigDecimal.ONE);
        } else {
            // Clicks from any view other than the two buttons are ignored.
            return;
        }
        // A maximum of zero means there is no upper limit
        if (newValue.compareTo(minValue) < 0) {
            // Example: at the minimum 0, minus gives -1, which is clamped back to 0; it equals the
            // current value, so nothing is stored or reported.
            newValue = minValue;
        } else if (newValue.compareTo(maxValue) > 0 && !maxValue.equals(BigDecimal.ZERO)) {
            // Example: with maximum 5 and count 5, plus gives 6, clamped to 5, so again nothing
            // changes.
            newValue = maxValue;
        }
        if (newValue.compareTo(value.decimalValue()) != 0) {
            final SCountValue countValue = value;
            // Changes the stored copy, then setValue copies it once more and refreshes the text,
            // so the view never keeps the caller's object.
            countValue.setDecimalValue(newValue);
            setValue(countValue);
            // The updater receives the newly stored copy, and the listener is notified only after
            // this call returns.
            this.countUpdaterImp.update(getValue());
            notifySViewListener();
        }
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public void setCountUpdaterImp(CountUpdaterImp countUpdaterImp) {
        this.countUpdaterImp = countUpdaterImp;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = new BigDecimal(maxValue);
    }

    public void setMinValue(int minValue) {
        this.minValue = new BigDecimal(minValue);
    }

    @Override
    public void setSViewListener(SViewListener sViewListener) {
        this.sViewListener = sViewListener;
    }

    public void setValue(SCountValue value) {
        // Kept as a copy tagged with this view's control id, while the text is formatted from the
        // passed value.
        this.value = value.clone(getControlId());
        setText(NumericValueMapper.toString(value));
    }

    @Override
    public void setValue(SValue value) {
        setValue((SCountValue) value);
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        super.setViewEnabled(enabled);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    abstract static class UpdaterImpFactory {
        /**
         * Edit mode picks the updater that writes to the data source; any other mode gets the
         * universal form updater.
         */
        public static CountUpdaterImp getCountUpdaterImp(boolean isEditMode, CountInput control) {
            if (isEditMode) {
                return new CellViewCountUpdaterImp(control);
            }
            return new UniversalFormUpdaterImp(control);
        }
    }

    /**
     * Holds the control so that update can read its settings, such as the field id.
     */
    static abstract class CountUpdaterImp {
        CountInput control;

        public CountUpdaterImp(CountInput control) {
            this.control = control;
        }

        public abstract void update(SCountValue value);
    }

    static class CellViewCountUpdaterImp extends CountUpdaterImp {

        public CellViewCountUpdaterImp(CountInput control) {
            super(control);
        }

        @Override
        public void update(SCountValue value) {
            // Builds a one-entry map from the control's field id to the new count written as a
            // plain decimal string.
            final FieldId fieldDefinition = control.getFieldId();
            final Map<String, String> updatedValues = new HashMap<>();
            updatedValues.put(fieldDefinition.getId(), value.decimalValue().toString());
            try {
                // The item to change is chosen by the primary key carried in the count value.
                DataSourceManager.getInstance().update(Integer.valueOf(-2), value.getDsItemPrimaryKey(), updatedValues);
            } catch (Exception e) {
                // A failed write is only logged; the view still shows and keeps the new count.
                Timber.e(e, "on updateCount");
            }
        }

    }

    static class UniversalFormUpdaterImp extends CountUpdaterImp {
        public UniversalFormUpdaterImp(CountInput control) {
            super(control);
        }

        @Override
        public void update(SCountValue value) {

        }
    }
}
