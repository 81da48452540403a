/*
 * Binds a list's toolbar buttons and optional simple search field to an ActionListener and sets
 * which buttons show according to an integer mode. The constructor looks up and labels every
 * button through toolbarInit. After that, setMode stores the mode and toolbarUpdate dispatches to
 * one apply*Mode hook, which subclasses can extend. Normal mode asks the StateCallback which of
 * share, add and edit to show each time it is applied, while the select-all button keeps its next
 * action as a Boolean tag that onClick passes on. The search field fires searches from the
 * keyboard action or the search button, and a refresh whenever its text becomes empty.
 */
package com.solrafen.norranex.ui.view.advanced.list.view;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norranex.forms.R;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.ui.view.SEditTextView;
import com.solrafen.norranex.ui.view.styled.SystemButton;
import com.solrafen.norranex.utils.InputHistoryManager;
import com.solrafen.norranex.utils.StylingUtils;
import com.solrafen.norranex.utils.Utils;

import org.apache.commons.lang3.StringUtils;

public class ToolbarView extends ToolbarViewWrapper implements View.OnClickListener {

    /**
     * Queried only when a mode is applied, so a changed answer shows up at the next setMode or
     * toolbarUpdate.
     */
    public interface StateCallback {

        boolean isShowSelectAll();

        boolean isShowAdd();

        boolean isShowEdit();

        boolean isShowShare();

    }

    /**
     * Every button click and search event is reported here; this class keeps no list data itself.
     */
    public interface ActionListener {

        void onAdvancedSearch();

        void onSend();

        void onCancel();

        void onEdit();

        void onDone();

        void onAdd();

        void onShare();

        void onRefresh();

        void onSelectAll(boolean isSelect);

        void onSimpleSearch(String text);

        void onSort();

    }

    private SystemButton toolbarRefreshButton;
    private SystemButton toolbarEditButton;
    private SystemButton toolbarAddButton;
    private SystemButton toolbarShareButton;
    private SystemButton toolbarSendButton;
    private SystemButton toolbarCancelButton;
    private SystemButton selectAllButton;
    private SystemButton toolbarDoneButton;
    private SEditTextView toolbarSearchField;

    /**
     * Starts at 0, which toolbarUpdate treats as normal mode, but no hook is applied until setMode
     * or toolbarUpdate is first called.
     */
    private int toolbarMode = 0;

    private final View toolbarView;

    private String shareButtonTitle;
    private boolean isShowRefresh;
    /**
     * Also guards the refresh click, since toolbarSearchField is bound only when this is true.
     */
    private boolean isShowSimpleSearch;

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // Only the keyboard's search action is consumed; returning false for other actions
            // lets the field handle them as usual.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                actionListener.onSimpleSearch(view.getText().toString());
                return true;
            }
            return false;
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Fires whenever the text is empty after a change, such as when the user deletes the
            // last character, so an emptied query reloads the list.
            if (StringUtils.isEmpty(charSequence)) {
                actionListener.onRefresh();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private StateCallback stateCallback;
    private ActionListener actionListener;

    private String advancedControlId;

    /**
     * isShowAdvSearch and isShowSort are used only during toolbarInit and not kept, while
     * isShowRefresh and isShowSimpleSearch are kept for later mode and click handling.
     */
    public ToolbarView(View toolbarView, StateCallback stateCallback, ActionListener actionListener,  boolean isShowRefresh, boolean isShowSimpleSearch, boolean isShowAdvSearch, boolean isShowSort, String shareButtonTitle, String advancedControlId) {
        this.toolbarView = toolbarView;
        this.stateCallback = stateCallback;
        this.actionListener = actionListener;
        this.isShowRefresh = isShowRefresh;
        this.isShowSimpleSearch = isShowSimpleSearch;
        this.shareButtonTitle = shareButtonTitle;
        this.advancedControlId = advancedControlId;
        toolbarInit(isShowAdvSearch, isShowSort);
    }

    private void toolbarSelectAllVisible(boolean visible) {
        selectAllButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void toolbarSetAddVisible(boolean visible) {
        toolbarAddButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void toolbarSetCancelVisible(boolean visible) {
        toolbarCancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void toolbarSetDoneVisible(boolean visible) {
        toolbarDoneButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void toolbarSetEditVisible(boolean visible) {
        toolbarEditButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void toolbarSetRefreshVisible(boolean visible) {
        toolbarRefreshButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void toolbarSetSendVisible(boolean visible) {
        toolbarSendButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void toolbarSetShareVisible(boolean visible) {
        toolbarShareButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the select-all button changes here; every other button keeps the visibility left by the
     * previous mode.
     */
    protected void applyDeselectAllMode() {
        toolbarSelectAllVisible(stateCallback.isShowSelectAll());
        selectAllButton.setText(Utils.getLocalString("deselectAllButton", "Deselect All"));
        // With false stored, the next click reports onSelectAll(false), a deselect request.
        selectAllButton.setTag(false);
    }

    /**
     * Leaves Done as the only visible button among those this class toggles; the sort and search
     * views are not touched.
     */
    protected void applyEditMode() {
        toolbarSetShareVisible(false);
        toolbarSetAddVisible(false);
        toolbarSetEditVisible(false);
        toolbarSetRefreshVisible(false);
        toolbarSetCancelVisible(false);
        toolbarSetSendVisible(false);
        toolbarSelectAllVisible(false);
        toolbarSetDoneVisible(true);
    }

    /**
     * Does nothing here, so all buttons keep the visibility of the previous mode; subclasses add
     * what they need.
     */
    protected void applyNoItemsMode() {
    }

    /**
     * Refresh follows the constructor flag, while share, add and edit follow the callback; the
     * edit-only, share-only and selection buttons are hidden.
     */
    protected void applyNormalMode() {
        toolbarSetRefreshVisible(isShowRefresh);
        toolbarSetShareVisible(stateCallback.isShowShare());
        toolbarSetAddVisible(stateCallback.isShowAdd());
        toolbarSetEditVisible(stateCallback.isShowEdit());
        toolbarSetDoneVisible(false);
        toolbarSetCancelVisible(false);
        toolbarSetSendVisible(false);
        toolbarSelectAllVisible(false);
    }

    protected void applySelectAllMode() {
        toolbarSelectAllVisible(stateCallback.isShowSelectAll());
        selectAllButton.setText(Utils.getLocalString("selectAllButton", "Select All"));
        selectAllButton.setTag(true);
    }

    /**
     * The select-all label and tag stay as last set, by toolbarInit or by modes 3 and 4.
     */
    protected void applyShareMode() {
        toolbarSetShareVisible(false);
        toolbarSetAddVisible(false);
        toolbarSetEditVisible(false);
        toolbarSetRefreshVisible(false);
        toolbarSetDoneVisible(false);
        toolbarSetCancelVisible(true);
        toolbarSetSendVisible(true);
        toolbarSelectAllVisible(true);
    }

    @Override
    public int getMode() {
        return toolbarMode;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addToolbarButton:
                actionListener.onAdd();
                break;
            case R.id.shareToolbarButton:
                actionListener.onShare();
                break;
            case R.id.editToolbarButton:
                actionListener.onEdit();
                break;
            case R.id.cancelToolbarButton:
                actionListener.onCancel();
                break;
            case R.id.doneToolbarButton:
                actionListener.onDone();
                break;
            case R.id.selectAllButton:
                // toolbarInit sets the tag to a Boolean before any click, and later only modes 3
                // and 4 change it, so the unboxing has a value; true means select, false means
                // deselect.
                boolean isSelect = (Boolean) v.getTag();
                actionListener.onSelectAll(isSelect);
                break;
            case R.id.sendToolbarButton:
                actionListener.onSend();
                break;
            case R.id.refreshToolbarButton:
                // The search text is cleared only when simple search is on, because the field is
                // null otherwise.
                if (isShowSimpleSearch) {
                    toolbarSearchField.setText("");
                }
                actionListener.onRefresh();
                break;
            case R.id.advancedSearchToolbarButton:
                actionListener.onAdvancedSearch();
                break;
            case R.id.sortToolbarButton:
                actionListener.onSort();
                break;
            default:
                break;
        }
    }

    @Override
    public void setMode(int mode) {
        // Storing first lets toolbarUpdate pick the hook from the new value.
        toolbarMode = mode;
        toolbarUpdate();
    }

    /**
     * Public and called from the constructor, so a subclass's own fields are not yet assigned when
     * it runs.
     */
    public void toolbarInit(boolean isShowAdvSearch, boolean isShowSort) {
        toolbarAddButton = toolbarView.findViewById(R.id.addToolbarButton);
        toolbarAddButton.setText(Utils.getLocalString("addButton", "Add"));
        toolbarAddButton.setOnClickListener(this);

        toolbarEditButton = toolbarView.findViewById(R.id.editToolbarButton);
        toolbarEditButton.setText(Utils.getLocalString("editButton", "Edit"));
        toolbarEditButton.setOnClickListener(this);

        toolbarDoneButton = toolbarView.findViewById(R.id.doneToolbarButton);
        toolbarDoneButton.setText(Utils.getLocalString("doneButton", "Done"));
        toolbarDoneButton.setOnClickListener(this);

        toolbarShareButton = toolbarView.findViewById(R.id.shareToolbarButton);
        // The share label comes from the caller instead of a localized string.
        toolbarShareButton.setText(shareButtonTitle);
        toolbarShareButton.setOnClickListener(this);

        toolbarCancelButton = toolbarView.findViewById(R.id.cancelToolbarButton);
        toolbarCancelButton.setText(Utils.getLocalString("cancelButton", "Cancel"));
        toolbarCancelButton.setOnClickListener(this);

        toolbarSendButton = toolbarView.findViewById(R.id.sendToolbarButton);
        toolbarSendButton.setText(Utils.getLocalString("sendButton", "Send"));
        toolbarSendButton.setOnClickListener(this);

        selectAllButton = toolbarView.findViewById(R.id.selectAllButton);
        selectAllButton.setText(Utils.getLocalString("selectAllButton", "Select All"));
        selectAllButton.setTag(true);
        selectAllButton.setOnClickListener(this);

        toolbarRefreshButton = toolbarView.findViewById(R.id.refreshToolbarButton);
        toolbarRefreshButton.setText(Utils.getLocalString("rssRefreshButton", "Refresh"));
        toolbarRefreshButton.setOnClickListener(this);

        // Sort and advanced search buttons are only made visible here and are never hidden by a
        // mode, so their visibility is fixed for the life of the toolbar.
        if (isShowSort) {
            SystemButton button = toolbarView.findViewById(R.id.sortToolbarButton);
            button.setText(Utils.getLocalString("sortButton", "Sort"));
            button.setOnClickListener(this);
            button.setVisibility(View.VISIBLE);
        }

        if (isShowSimpleSearch) {
            LinearLayout simpleSearchToolbar = toolbarView.findViewById(R.id.simpleSearchToolbar);

            simpleSearchToolbar.setVisibility(View.VISIBLE);

            Config config = GlobalApplication.getInstance().getAppConfig();

            toolbarSearchField = simpleSearchToolbar.findViewById(R.id.simpleSearchInput);
            // Unlike the cart subtotal, the size is passed without a unit, so TextView reads it as
            // scaled pixels.
            toolbarSearchField.setTextSize(config.getInitTextSize());
            toolbarSearchField.setHistoryEnabled(true);
            InputHistoryManager.setInputHistory(advancedControlId, toolbarSearchField);
            toolbarSearchField.setVisibility(View.VISIBLE);
            toolbarSearchField.setTypeface(StylingUtils.getAppTypeFace());
            // Weight 1 with MATCH_PARENT lets the field fill the row left over by the search
            // button, whose weight is 0.
            LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            toolbarSearchField.setLayoutParams(searchParams);
            toolbarSearchField.setInputType(InputType.TYPE_CLASS_TEXT);
            toolbarSearchField.setSingleLine();
            toolbarSearchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            toolbarSearchField.setOnEditorActionListener(editorActionListener);
            toolbarSearchField.addTextChangedListener(textWatcher);


            SystemButton searchButton = simpleSearchToolbar.findViewById(R.id.simpleSearchButton);
            searchButton.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f);
            searchButton.setLayoutParams(buttonParams);
            searchButton.setText(Utils.getLocalString("searchButton"));
            // Sends the field's current text, the same as the keyboard search action, even when it
            // is empty.
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionListener.onSimpleSearch(toolbarSearchField.getText().toString());
                }
            });
        }

        // Long labels are cut with an ellipsis on a single line.
        if (isShowAdvSearch) {
            SystemButton button = toolbarView.findViewById(R.id.advancedSearchToolbarButton);
            button.setText(Utils.getLocalString("advSearchButton"));
            button.setSingleLine(true);
            button.setEllipsize(TextUtils.TruncateAt.END);
            button.setOnClickListener(this);
            button.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void toolbarUpdate() {
        // 1 share, 2 edit, 3 deselect all, 4 select all, 5 no items, otherwise normal
        switch (toolbarMode) {
            case 1:
                applyShareMode();
                break;
            case 2:
                applyEditMode();
                break;
            case 3:
                applyDeselectAllMode();
                break;
            case 4:
                applySelectAllMode();
                break;
            case 5:
                applyNoItemsMode();
                break;
            // Any other value, including the initial 0, falls back to normal mode.
            default:
                applyNormalMode();
        }
    }
}
