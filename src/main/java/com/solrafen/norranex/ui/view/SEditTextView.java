package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.themes.InputTheme;
import com.solrafen.norranex.config.themes.InputThemeBackgroundFactory;
import com.solrafen.norranex.config.themes.InputThemeFactory;
import com.solrafen.norranex.interfaces.HasInputHistory;
import com.solrafen.norranex.ui.adapters.FilteredItemsAdapterBase;
import com.solrafen.norranex.ui.NorranexContext;
import com.solrafen.norranex.ui.listeners.UserInputListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the text-like fields: a row of an optional group of views before the text (e.g. a minus
 * button or a progress bar), the text itself and a group after it (e.g. a plus or microphone
 * button), drawn on the background of the field's input theme. The background follows the
 * required and view-enabled states; the text's focus shows on the whole row.
 */
public class SEditTextView extends LinearLayout implements SCanBeChanged, SViewHasInstructions, HasInputHistory {

    /**
     * Told of keys before the keyboard (IME) gets them, e.g. Back while the keyboard is open.
     */
    public interface KeyPreImeListener {
        void onKeyPreIme(int keyCode, KeyEvent event);
    }

    protected String controlId;
    protected UserInputListener listener;
    protected LinearLayout beforeTextGroup;
    protected InputEditText editText;
    protected LinearLayout afterTextGroup;

    private final String inputThemeName;
    private InstructionsPresenter instructionsPresenter;
    private boolean required;
    private boolean viewEnabled = true;

    /** Earlier entries, offered in a drop-down while the text has the focus (when enabled). */
    private final List<String> historyItems = new ArrayList<>();
    private boolean historyEnabled;
    private FilteredItemsAdapterBase historyAdapter;
    private ListPopupWindow historyPopup;

    public SEditTextView(Context context, String inputThemeName) {
        super(context);
        this.inputThemeName = inputThemeName;
        init(context);
    }

    /** From a layout: the default input theme. */
    public SEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inputThemeName = null;
        init(context);
    }

    /**
     * Builds the row. Subclasses that add views to the groups call super first.
     */
    protected void init(Context context) {
        setOrientation(HORIZONTAL);
        // The row shows the text's focus, so the themed background draws the focused outline.
        setAddStatesFromChildren(true);

        beforeTextGroup = new LinearLayout(context);
        beforeTextGroup.setOrientation(HORIZONTAL);
        addView(beforeTextGroup, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        editText = new InputEditText(context);
        editText.setBackground(null);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptiness decides the required state.
                updateState();
            }
        });
        addView(editText, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));

        afterTextGroup = new LinearLayout(context);
        afterTextGroup.setOrientation(HORIZONTAL);
        addView(afterTextGroup, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setShowBackground(true);
    }

    /**
     * Shows the input theme's background, or none.
     */
    public void setShowBackground(boolean show) {
        if (!show) {
            setBackground(null);
            return;
        }
        Config config = GlobalApplication.getInstance() == null ? null : GlobalApplication.getInstance().getAppConfig();
        // Without a loaded configuration only the default theme is known.
        InputTheme theme = config == null || config.getAppTheme() == null
                ? InputThemeFactory.getInputThemeByName(null, null)
                : InputThemeFactory.getInputThemeByName(inputThemeName, config.getAppTheme());
        if (theme == null) {
            setBackground(null);
            return;
        }
        double scale = getContext() instanceof NorranexContext
                ? ((NorranexContext) getContext()).getNorranexResources().getScale() : 1.0;
        setBackground(InputThemeBackgroundFactory.getDrawable(scale, theme, getResources()));
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
        if (needRequiredState()) {
            mergeDrawableStates(drawableState, CustomViewStates.REQUIRED_STATE_SET);
        }
        if (viewEnabled) {
            mergeDrawableStates(drawableState, CustomViewStates.ENABLE_VIEW_STATE_SET);
        }
        return drawableState;
    }

    /**
     * The field shows as required while it is required, enabled and its text is empty.
     */
    protected boolean needRequiredState() {
        return required && viewEnabled && TextUtils.isEmpty(editText == null ? null : editText.getText());
    }

    /**
     * Redraws the background for the current required and enabled states.
     */
    protected void updateState() {
        refreshDrawableState();
    }

    public void setRequired(boolean required) {
        this.required = required;
        updateState();
    }

    public boolean isViewEnabled() {
        return viewEnabled;
    }

    public void setViewEnabled(boolean viewEnabled) {
        this.viewEnabled = viewEnabled;
        editText.setEnabled(viewEnabled && isEnabled());
        setGroupEnabled(beforeTextGroup, viewEnabled);
        setGroupEnabled(afterTextGroup, viewEnabled);
        updateState();
    }

    private static void setGroupEnabled(ViewGroup group, boolean enabled) {
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setEnabled(enabled);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (editText != null) {
            editText.setEnabled(enabled && viewEnabled);
        }
    }

    protected InstructionsPresenter getInstructionsPresenter() {
        return instructionsPresenter;
    }

    /**
     * The instructions show at the end of the row, after the other views there; they start
     * hidden.
     */
    @Override
    public void setInstructionsPresenter(InstructionsPresenter instructionsPresenter) {
        if (this.instructionsPresenter != null) {
            afterTextGroup.removeView(this.instructionsPresenter.getView());
        }
        this.instructionsPresenter = instructionsPresenter;
        View instructionsView = instructionsPresenter.getView();
        afterTextGroup.addView(instructionsView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0f));
        ((LayoutParams) instructionsView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
        instructionsPresenter.hideError();
    }

    @Override
    public void setUserInputListener(UserInputListener userInputListener) {
        this.listener = userInputListener;
    }

    /**
     * With auto extension the text grows with its lines (up to the max height) instead of filling
     * the field's frame.
     */
    public void setAutoExtension(boolean autoExtension) {
        LayoutParams params = (LayoutParams) editText.getLayoutParams();
        params.height = autoExtension ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        editText.setLayoutParams(params);
        editText.setVerticalScrollBarEnabled(autoExtension);
    }

    /**
     * A height of 0 or less sets no limit.
     */
    public void setMaxHeight(int maxHeight) {
        editText.setMaxHeight(maxHeight > 0 ? maxHeight : Integer.MAX_VALUE);
    }

    public void setMinHeight(int minHeight) {
        editText.setMinHeight(Math.max(minHeight, 0));
        setMinimumHeight(Math.max(minHeight, 0));
    }

    // The text and its settings belong to the inner text view.

    public Editable getText() {
        return editText.getText();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    @Override
    public void setGravity(int gravity) {
        super.setGravity((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0 ? Gravity.CENTER_VERTICAL : gravity & Gravity.VERTICAL_GRAVITY_MASK);
        if (editText != null) {
            editText.setGravity(gravity);
        }
    }

    /**
     * The gravity of the text inside the field.
     */
    @Override
    public int getGravity() {
        return editText.getGravity();
    }

    public int getInputType() {
        return editText.getInputType();
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    public void setKeyListener(KeyListener keyListener) {
        editText.setKeyListener(keyListener);
    }

    public void setTypeface(Typeface typeface) {
        editText.setTypeface(typeface);
    }

    public void setTypeface(Typeface typeface, int style) {
        editText.setTypeface(typeface, style);
    }

    /**
     * @param size a font size of the configuration, turned into pixels by the NorranexContext
     */
    public void setTextSize(float size) {
        if (getContext() instanceof NorranexContext) {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((NorranexContext) getContext()).getFontSize(size));
        } else {
            editText.setTextSize(size);
        }
    }

    public void setTextColor(int color) {
        editText.setTextColor(color);
    }

    public void setCursorVisible(boolean visible) {
        editText.setCursorVisible(visible);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void removeTextChangedListener(TextWatcher watcher) {
        editText.removeTextChangedListener(watcher);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    public void setSingleLine() {
        editText.setSingleLine();
    }

    public void setImeOptions(int imeOptions) {
        editText.setImeOptions(imeOptions);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public String getCurrentValue() {
        return editText.getText() == null ? "" : editText.getText().toString();
    }

    @Override
    public List<?> getHistoryItems() {
        return historyItems;
    }

    @Override
    public void addHistoryItem(String item) {
        if (historyItems.contains(item)) {
            return;
        }
        historyItems.add(item);
        if (historyAdapter != null) {
            historyAdapter.add(historyAdapter.getNonFilteredItems().size(), item);
        }
    }

    @Override
    public void removeHistoryItem(int position) {
        historyItems.remove(position);
        if (historyAdapter != null) {
            historyAdapter.remove(position);
        }
    }

    @Override
    public void setHistoryAdapter(FilteredItemsAdapterBase adapter) {
        historyAdapter = adapter;
    }

    @Override
    public boolean isHistoryEnabled() {
        return historyEnabled;
    }

    /**
     * With the history on, focusing the text shows the earlier entries; choosing one puts it in the
     * text.
     */
    @Override
    public void setHistoryEnabled(boolean enabled) {
        historyEnabled = enabled;
        editText.setOnFocusChangeListener(enabled ? (v, hasFocus) -> {
            if (hasFocus) {
                showHistory();
            } else if (historyPopup != null) {
                historyPopup.dismiss();
            }
        } : null);
    }

    private void showHistory() {
        if (historyItems.isEmpty() || getWindowToken() == null) {
            return;
        }
        ListAdapter adapter = historyAdapter != null ? historyAdapter
                : new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, historyItems);
        historyPopup = new ListPopupWindow(getContext());
        historyPopup.setAnchorView(this);
        historyPopup.setAdapter(adapter);
        historyPopup.setOnItemClickListener((parent, view, position, id) -> {
            Object item = adapter.getItem(position);
            editText.setText(item == null ? "" : item.toString());
            historyPopup.dismiss();
        });
        historyPopup.show();
    }

    public void setKeyPreImeListener(KeyPreImeListener keyPreImeListener) {
        editText.keyPreImeListener = keyPreImeListener;
    }

    /**
     * Focus changes are those of the text.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        editText.setOnFocusChangeListener(l);
    }

    /**
     * A tap on the text counts as a tap on the field.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        editText.setOnClickListener(l);
    }

    /**
     * A field that is not focusable lets taps through to its click listener instead of starting
     * text entry.
     */
    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(false);
        if (editText != null) {
            editText.setFocusable(focusable);
        }
    }

    @Override
    public void setFocusableInTouchMode(boolean focusableInTouchMode) {
        if (editText != null) {
            editText.setFocusableInTouchMode(focusableInTouchMode);
        }
    }

    @Override
    public void setLongClickable(boolean longClickable) {
        super.setLongClickable(longClickable);
        if (editText != null) {
            editText.setLongClickable(longClickable);
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        if (editText != null) {
            editText.setClickable(clickable);
        }
    }

    /**
     * The text of the field; it tells a KeyPreImeListener of keys before the keyboard.
     */
    protected static class InputEditText extends AppCompatEditText {

        private KeyPreImeListener keyPreImeListener;

        public InputEditText(Context context) {
            super(context);
        }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            if (keyPreImeListener != null) {
                keyPreImeListener.onKeyPreIme(keyCode, event);
            }
            return super.onKeyPreIme(keyCode, event);
        }
    }
}
