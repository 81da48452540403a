/*
 * Lays out a table input as a rows container, an Add button and an optional Clear button, and
 * holds the current STableInputValue that the rows are drawn from. setValue stores the value under
 * this control id, with an empty table for null, and redraws the rows through the adapter, reusing
 * the row views by position. clear empties the table through setValue and then tells the view
 * listener; a Clear tap also tells the user-input listener afterwards. setViewEnabled pushes the
 * flag to the buttons, the adapter and the value, then redraws so the rows pick it up.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solrafen.norranex.config.controls.TableInput;
import com.solrafen.norranex.config.values.STableInputValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.ui.adapters.STableInputItemsAdapter;
import com.solrafen.norranex.ui.listeners.UserInputListener;
import com.solrafen.norranex.ui.view.styled.SystemButton;
import com.solrafen.norranex.utils.Utils;
import com.solrafen.norranex.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A table input: its rows one under the other (as STableInputItemsAdapter draws them, with their
 * edit and delete actions), then an Add button, whose tap goes to the SButtonListener (which opens
 * the row form), and, when the control asks for it, a Clear button that removes every row. The
 * view grows with its rows; the form scrolls.
 */
public class STableInputView extends LinearLayout implements SView, SCanBeChanged, SCanBeCleared, SClickable {

    /**
     * Builds each row view from the value's rows; it also gets the view listener, so edits made in
     * a row reach the same listener.
     */
    private final STableInputItemsAdapter adapter;
    private final LinearLayout rowsContainer;
    private final SystemButton addButton;
    private SystemButton clearButton;
    private String controlId;
    private STableInputValue value;
    /**
     * Starts as DUMMY, but setSViewListener can store null, which is why clear still checks for
     * null.
     */
    private SViewListener sViewListener = SViewListener.DUMMY;
    private UserInputListener userInputListener;
    private SButtonListener sButtonClickListener;

    public STableInputView(Context context, TableInput tableInput, SViewFactory viewFactory) {
        super(context);
        // Taken from the config and passed to every clone and empty table, so the stored value
        // always carries this control id.
        this.controlId = tableInput.getControlId();
        setOrientation(VERTICAL);
        adapter = new STableInputItemsAdapter(context, this, tableInput, viewFactory);

        rowsContainer = new LinearLayout(context);
        rowsContainer.setOrientation(VERTICAL);
        // WRAP_CONTENT height lets the container grow with the row count instead of scrolling on
        // its own.
        addView(rowsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        addButton = new SystemButton(context);
        addButton.setText(Utils.getLocalString("addButton", "Add"));
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, an Add tap does nothing.
                if (sButtonClickListener != null) {
                    sButtonClickListener.onSButtonClick(STableInputView.this);
                }
            }
        });
        addView(addButton, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // clearButton stays null when the control does not ask for it, so setViewEnabled checks it
        // before use.
        if (tableInput.isShowClearButton()) {
            clearButton = new SystemButton(context);
            clearButton.setText(Utils.getLocalString("clearButton", "Clear"));
            clearButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The value is already empty when onUserInput runs, so the listener sees the
                    // cleared state.
                    clear();
                    if (userInputListener != null) {
                        userInputListener.onUserInput();
                    }
                }
            });
            addView(clearButton, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Draws the rows of the current value again, reusing the row views drawn before.
     */
    private void showRows() {
        // The children are copied out first because removeAllViews detaches them and getChildAt
        // could no longer reach them.
        List<View> oldRows = new ArrayList<>();
        for (int i = 0; i < rowsContainer.getChildCount(); i++) {
            oldRows.add(rowsContainer.getChildAt(i));
        }
        rowsContainer.removeAllViews();
        // Reads value without a null check; setValue always sets it first, and setViewEnabled
        // calls this only when value is non-null.
        adapter.setValues(value.getRows());
        for (int i = 0; i < adapter.getCount(); i++) {
            // Views are reused by position: with 3 old rows and 5 new ones, positions 0 to 2 get
            // the old views and 3 to 4 get null, so the adapter builds them; surplus old views are
            // dropped.
            View convertView = i < oldRows.size() ? oldRows.get(i) : null;
            rowsContainer.addView(adapter.getView(i, convertView, rowsContainer));
        }
    }

    /**
     * Removes every row and tells the view listener.
     */
    @Override
    public void clear() {
        // Before any value is set, a fresh empty table for this control id is cleared instead.
        STableInputValue cleared = value != null ? value : new STableInputValue(controlId);
        cleared.clear();
        // setValue stores a clone under controlId, so the listener below receives this.value, not
        // necessarily the same object as cleared.
        setValue(cleared);
        // wantReceive lets the listener decline change events.
        if (sViewListener != null && sViewListener.wantReceive()) {
            sViewListener.onValueChanged(value);
        }
    }

    @Override
    public STableInputValue getValue() {
        return value;
    }

    /**
     * Keeps a copy for this control (an empty table for null) and shows its rows.
     */
    public void setValue(STableInputValue value) {
        // A null value becomes an empty table, so after the first setValue this.value is never
        // null and showRows can read it.
        this.value = value != null ? value.clone(controlId) : new STableInputValue(controlId);
        showRows();
    }

    @Override
    public void setValue(SValue value) {
        // An SValue of any other type fails this cast with ClassCastException; null passes the
        // cast and yields an empty table.
        setValue((STableInputValue) value);
    }

    public UserInputListener getUserInputListener() {
        return userInputListener;
    }

    @Override
    public void setUserInputListener(UserInputListener userInputListener) {
        this.userInputListener = userInputListener;
    }

    @Override
    public void setSButtonClickListener(SButtonListener sButtonClickListener) {
        this.sButtonClickListener = sButtonClickListener;
    }

    @Override
    public void setSViewListener(SViewListener viewListener) {
        this.sViewListener = viewListener;
        adapter.setSViewListener(viewListener);
    }

    @Override
    public void setViewEnabled(boolean isEnabled) {
        setEnabled(isEnabled);
        addButton.setEnabled(isEnabled);
        if (clearButton != null) {
            clearButton.setEnabled(isEnabled);
        }
        // The adapter is told before the redraw so that the rows rebuilt by showRows take the new
        // state.
        adapter.setViewsAreEnabled(isEnabled);
        if (value != null) {
            value.setEnabled(isEnabled);
            // Redraws only when a value exists, because showRows reads value.getRows().
            showRows();
        }
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
        // The visible flag is copied into the value only when one exists, as in setViewEnabled.
        if (value != null) {
            value.setVisible(visible);
        }
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }
}
