/*
 * Shows a table-input control as a list of form rows. It has an add button, an optional remove-all
 * button, and a bordered list area that swaps to a placeholder text when there are no rows.
 * createView sets the control id and the required flag before init, which reads the control
 * config, inflates the layout, wires the header buttons and builds the list and its adapter.
 * setValue is the central path: it stores the table value, recalculates formulas over its rows,
 * feeds the adapter, refreshes the border state, the placeholder and the instructions, then
 * notifies the listener. Adding or editing a row pushes a separate form for result, while deleting
 * a row goes through the adapter. setValue depends on init having run, since it uses
 * formulasManager and adapter.
 */
package com.solrafen.norranex.ui.view.MultilineEntry;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.MultilineEntryInput;
import com.solrafen.norranex.config.controls.NorranexButton;
import com.solrafen.norranex.config.controls.TableSelectionControl;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.themes.AppTheme;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.STableInputValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.navigation.NavigationAction;
import com.solrafen.norranex.ui.drawable.GradientStateListDrawable;
import com.solrafen.norranex.ui.listeners.UserInputListener;
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.TableSelectionClick;
import com.solrafen.norranex.ui.view.CustomViewStates;
import com.solrafen.norranex.ui.view.InstructionsPresenter;
import com.solrafen.norranex.ui.view.MultilineEntry.factories.ItemFactory;
import com.solrafen.norranex.ui.view.MultilineEntry.factories.MultilineItemFactory;
import com.solrafen.norranex.ui.view.MultilineEntry.presenters.ItemPresenter;
import com.solrafen.norranex.ui.view.SCanBeChanged;
import com.solrafen.norranex.ui.view.SCanBeCleared;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.ui.view.SViewHasInstructions;
import com.solrafen.norranex.ui.view.styled.SystemButton;
import com.solrafen.norranex.utils.StylingUtils;
import com.solrafen.norranex.utils.Utils;
import com.solrafen.norranex.utils.ViewUtils;

import java.util.Collection;
import java.util.List;

public class MultilineEntryView extends FrameLayout implements SView,
        SCanBeChanged, SCanBeCleared, View.OnClickListener, ItemPresenter.OnItemListener, SViewHasInstructions {

    /**
     * Root returned by inflating with attachToRoot true, so this is this view itself; buttons and
     * inner layouts are looked up through it.
     */
    private FrameLayout container;

    private boolean required;

    private UserInputListener userInputListener;

    /**
     * Defaults to DUMMY so wantReceive can be called without a null check until a real listener is
     * set.
     */
    private SViewListener sViewListener = SViewListener.DUMMY;

    private String controlId;

    private STableInputValue value;

    private MultilineEntryAdapter adapter;

    /**
     * Faded foreground used for the list border, the row dividers and the dim text of items.
     */
    private int dimForegroundColor;

    private MultilineEntryInput multilineEntryInput;

    private int backgroundColor;

    private FrameLayout subViewContainer;

    private View emptyView;

    private InstructionsPresenter instructionsPresenter;

    private MultilineEntryFormulasManager formulasManager;

    private SubViewImpl subView;

    /**
     * Raw row list of the current value, refreshed on every setValue.
     */
    private List tableRows;

    private int foregroundColor;

    /**
     * Private so instances come only from createView, which sets the id before init reads the
     * config by it.
     */
    private MultilineEntryView(Context context) {
        super(context);
    }

    /**
     * Scans every configured control for a table-selection wrapper whose table input id equals
     * this control's id. It returns the wrapping control, not the button, or null when none
     * targets this table.
     */
    private Control checkTableSelection() {
        for (Control c : (Collection<Control>) GlobalApplication.getInstance().getAppConfig().getControlMap().values()) {
            NorranexButton button = TableSelectionControl.getTableSelectionWrapperControl(c);
            if (button != null) {
                if (controlId.equals(button.getTableInputId())) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Builds a blank row value that has the same parent as this table's value and carries the data
     * source id, then opens the row form for result. It reads getValue(), so a value must have
     * been set first; "table_id" lets the result be routed back to this table.
     */
    private void createFormItem(String formId, Integer dataSourceId) {
        DatasourceItem datasourceItem = new DatasourceItem();
        datasourceItem.setDataSourceId(dataSourceId);

        SFormValue sFormValue = new SFormValue(formId);
        sFormValue.setParentValue(getValue().getParentValue());
        sFormValue.setDatasourceItem(datasourceItem);

        Bundle args = new Bundle();
        args.putString("table_id", getControlId());
        GlobalApplication.getInstance().getAppFormManager().pushFormForResult(formId, sFormValue,
                NavigationAction.ENTER_TABLE_ADD_FORM, args);
    }

    /**
     * Adding a row either opens a blank row form or, when a table-selection control targets this
     * table and forbids new rows, runs that selection's click against the current form value
     * instead.
     */
    private void createNewItem(String formId, Integer dataSourceId) {
        hideKeyboard();
        Control button = checkTableSelection();

        // Stays true when no selection control targets this table, so such tables always open a
        // blank row form.
        boolean isAllowed = true;
        if (button != null) {
            TableSelectionControl tableSelection = TableSelectionControl.getTableSelectionWrapperControl(button);

            isAllowed = tableSelection.isAllowCreateNewRows();
        }

        if (isAllowed) {
            createFormItem(formId, dataSourceId);
        } else {
            SFormValue formValue = (SFormValue) GlobalApplication.getInstance().getAppFormManager().getCurrentValue();
            new TableSelectionClick(button, formValue).execute();
        }
    }

    /**
     * The id and the required flag must be set before init, because init looks up the control
     * config by id.
     */
    public static MultilineEntryView createView(Context context, MultilineEntryInput input) {
        MultilineEntryView view = new MultilineEntryView(context);
        view.setControlId(input.getControlId());
        view.setRequired(input.isRequired());
        view.init();
        return view;
    }

    /**
     * Placeholder shown while there are no rows. It uses the theme's global font, falling back to
     * "Verdana", and foregroundColor, which init sets before this runs.
     */
    private View getEmptyView(LayoutInflater inflater) {
        TextView emptyTextView = (TextView) inflater.inflate(R.layout.item_empty_view, this, false);
        emptyTextView.setText(multilineEntryInput.getPlaceholderMessage());

        final AppTheme appTheme = NorranexApplication.getAppTheme();
        final Typeface typeface = StylingUtils.getTypeFaceOneOf(appTheme.getGlobalFont(), "Verdana");
        emptyTextView.setTypeface(typeface);
        emptyTextView.setTextColor(foregroundColor);

        return emptyTextView;
    }

    /**
     * Item views share the theme colors and font; the row background is transparent (0) normally
     * and takes the button press color when pressed.
     */
    private ItemFactory getItemsFactory(List input) {
        final AppTheme appTheme = NorranexApplication.getAppTheme();
        StateListDrawable stateListDrawable = getStateListDrawable(0, appTheme.getButtonTheme().getPressColor());
        Typeface typeface = StylingUtils.getTypeFaceOneOf(appTheme.getGlobalFont(), "Verdana");

        return new MultilineItemFactory(input, foregroundColor, typeface, stateListDrawable, dimForegroundColor);
    }

    /**
     * StateListDrawable uses the first entry that matches, so pressed, focused and activated all
     * yield pressColor. The wildcard entry comes last to supply normalColor for every other state;
     * placed first, it would shadow them.
     */
    public static StateListDrawable getStateListDrawable(int normalColor, int pressColor) {
        StateListDrawable result = new StateListDrawable();
        result.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressColor));
        result.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(pressColor));
        result.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(pressColor));
        result.addState(StateSet.WILD_CARD, new ColorDrawable(normalColor));
        return result;
    }

    /**
     * The shared divider is tinted with the dim foreground through MULTIPLY so it follows the
     * theme.
     */
    private SubViewImpl getSubView(LayoutInflater inflater) {

        VerticalListSubView view = (VerticalListSubView) inflater.inflate(R.layout.sub_view_vertical_list, this, false);

        Drawable divider = getResources().getDrawable(R.drawable.divider_horizontal_1);
        if (divider != null) {
            divider.setColorFilter(dimForegroundColor, PorterDuff.Mode.MULTIPLY);
            view.setDividerDrawable(divider);
        }

        return view;
    }

    /**
     * The add button is always wired. The remove-all button is wired and made visible only when
     * the config asks for it; otherwise it keeps the layout's own visibility. Both buttons report
     * to onClick.
     */
    private void headerInit() {
        int padding = (int) getResources().getDimension(R.dimen.standard_padding_size);

        SystemButton addButton = container.findViewById(R.id.btn_add);
        addButton.setPadding(padding, 0, padding, 0);
        addButton.setText(Utils.getLocalString("multientryAddNewButton", "Add New"));
        addButton.setOnClickListener(this);

        if (multilineEntryInput.isShowRemoveAllButton()) {
            SystemButton clearButton = container.findViewById(R.id.btn_remove_all);
            clearButton.setPadding(padding, 0, padding, 0);
            clearButton.setText(Utils.getLocalString("removeAllButton", "Remove All"));
            clearButton.setOnClickListener(this);
            clearButton.setVisibility(VISIBLE);
        }
    }

    /**
     * The order matters: later steps read fields set earlier, for example getEmptyView reads
     * multilineEntryInput and foregroundColor, and initSubViewAdapter needs subView.
     */
    private void init() {
        GlobalApplication application = GlobalApplication.getInstance();
        multilineEntryInput = (MultilineEntryInput) application.getAppConfig().getControlById(getControlId());

        AppTheme appTheme = NorranexApplication.getAppTheme();
        foregroundColor = appTheme.getForegroundColor();
        // Derived from the foreground color with white and a 0.3 factor through
        // ViewUtils.adjustAlpha.
        dimForegroundColor = ViewUtils.adjustAlpha(foregroundColor, Color.WHITE, 0.3f);
        backgroundColor = appTheme.getListBackgroundColor();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        container = (FrameLayout) inflater.inflate(R.layout.multiline_entry_view, this, true);

        // headerInit
        headerInit();

        //subViewContainer
        subViewContainerInit(inflater);

        //adapter
        initSubViewAdapter();
    }

    /**
     * The formula manager and the item factory both work from the config's row controls; the
     * adapter also gets the action view used when a row is removed.
     */
    private void initSubViewAdapter() {
        formulasManager = new MultilineEntryFormulasManager(null, multilineEntryInput.getControls());
        ItemFactory itemFactory = getItemsFactory(multilineEntryInput.getControls());

        adapter = new MultilineEntryAdapter(makeActionView(), itemFactory);
        adapter.setOnItemListener(this);

        subView.setAdapter(adapter);
    }

    /**
     * The action view has cancel and remove labels in upper case, a fixed grey divider and a red
     * action background; its dismiss background matches the list background.
     */
    private ActionView makeActionView() {
        ColorStateList colorStateList = makeColorStateList();

        ActionView actionView = new ActionView(getContext());
        actionView.setTextCancel(Utils.getLocalString("cancelButton", "Cancel").toUpperCase(), colorStateList);
        actionView.setTextRemove(Utils.getLocalString("removeItemButton", "Remove item").toUpperCase(), colorStateList);
        actionView.setActionDividerColor(0xFFB6B6B6);
        actionView.setActionViewBackgroundColor(0xFFF44336);
        actionView.setDismissViewBackgroundColor(backgroundColor);

        return actionView;
    }

    /**
     * ColorStateList takes the first matching entry, so pressed or selected text is pale red and
     * the empty state set, placed last, makes every other state white.
     */
    private ColorStateList makeColorStateList() {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_selected},
                new int[]{}
        };
        int[] colors = new int[]{
                0xFFFFBDBD,
                0xFFFFBDBD,
                0xFFFFFFFF
        };
        return new ColorStateList(states, colors);
    }

    /**
     * The border reacts to drawable state: a stroke in the given color, a disabled color, and a
     * red border for the required state. The corner radius equals the stroke width.
     */
    private Drawable makeSubViewBackground(int foregroundColor) {

        int strokeWidth = getResources().getDimensionPixelOffset(R.dimen.stroke_size);
        int disabledColor = getResources().getColor(R.color.disabled_input_background_color);

        return new GradientStateListDrawable(
                new int[]{backgroundColor, backgroundColor}, strokeWidth, foregroundColor).setCornerRadius(strokeWidth).
                setBorderDisableColor(disabledColor).setBorderRequiredColor(0xFFFF0000);
    }

    /**
     * True only when the field flag is set, the view is enabled and there is no value or an empty
     * one; onCreateDrawableState uses it to add the required state.
     */
    private boolean needRequiredState() {
        return (required && isEnabled() && (getValue() == null || getValue().isEmpty()));
    }

    /**
     * Unlike needRequiredState, this reads the config's required flag and ignores the enabled
     * state. It does nothing until setInstructionsPresenter has been called.
     */
    private void refreshInstructions() {
        if (instructionsPresenter == null) {
            return;
        }
        if (multilineEntryInput.isRequired() && (getValue() == null || getValue().isEmpty())) {
            instructionsPresenter.showError();
        } else {
            instructionsPresenter.hideError();
        }
    }

    /**
     * Runs after every value change or row deletion to keep the border, the placeholder and the
     * error text in step with the rows.
     */
    private void refreshView() {
        updateState();

        // A missing adapter counts as empty, so the placeholder shows.
        updateEmptyView(adapter == null || adapter.isEmpty());

        refreshInstructions();
    }

    /**
     * Recurses so that nested row views and buttons get the same enabled state as this view.
     */
    private void setChildrenEnabled(ViewGroup list, boolean enabled) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup) {
                setChildrenEnabled((ViewGroup) child, enabled);
            }
        }
    }

    private void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * The list and the placeholder share one bordered container. The list starts GONE and the
     * placeholder VISIBLE until refreshView decides.
     */
    private void subViewContainerInit(LayoutInflater inflater) {
        subViewContainer = container.findViewById(R.id.sub_view_container);
        Drawable background = makeSubViewBackground(dimForegroundColor);
        subViewContainer.setBackgroundDrawable(background);

        subView = getSubView(inflater);
        subView.setVisibility(View.GONE);
        subViewContainer.addView(subView.getView());

        emptyView = getEmptyView(inflater);
        emptyView.setVisibility(View.VISIBLE);

        subViewContainer.addView(emptyView);
    }

    /**
     * Without a placeholder the list is always shown, whatever isEmpty says.
     */
    private void updateEmptyView(boolean isEmpty) {
        if (emptyView == null) {
            subView.setVisibility(View.VISIBLE);
            return;
        }

        subView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the value with a new, empty table value for the same id. Going through setValue
     * means formulas, adapter, view and listener all update, just as for any other value.
     */
    @Override
    public void clear() {
        STableInputValue value = new STableInputValue(controlId);
        value.setEmpty(true);
        setValue(value);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public STableInputValue getValue() {
        return value;
    }

    /**
     * Called before leaving for a row form so the keyboard does not stay over it.
     */
    public void hideKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    /**
     * The add button passes this control's id as the form id, so the blank row opens the form
     * registered under the table's own id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_add) {
            int dataSourceId = multilineEntryInput.getDataSourceId();
            createNewItem(controlId, dataSourceId);
        } else if (id == R.id.btn_remove_all) {
            clear();
        }
    }

    /**
     * Asks for one extra slot, which is room for the custom required state merged below.
     */
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (needRequiredState()) {
            mergeDrawableStates(drawableState, CustomViewStates.REQUIRED_STATE_SET);
        }

        return drawableState;
    }

    /**
     * Removes the row through the adapter, then refreshes the view. Listeners get the value field
     * as it stands after that removal.
     */
    @Override
    public void onItemDelete(SFormValue item, int position) {
        adapter.removeItem(position);
        refreshView();
        if (sViewListener.wantReceive()) {
            sViewListener.onValueChanged(value);
        }

        if (userInputListener != null) {
            userInputListener.onUserInput();
        }
    }

    /**
     * Opens the row's form on a clone that keeps the stored row's parent. "position" tells the
     * result which row it belongs to, and both "table_id" and "parentControlId" carry this table's
     * id. Nothing happens when the row has no form value.
     */
    @Override
    public void onItemEdit(SFormValue item, int position) {
        SFormValue rowValue = ((STableInputValue.TableRow) this.value.getTableRow().get(position)).getRow();
        if (rowValue != null) {
            SValue value = rowValue.clone(rowValue.getControlId());
            value.setParentValue(rowValue.getParentValue());

            Bundle params = new Bundle();
            params.putString("table_id", getControlId());
            params.putInt("position", position);
            params.putString("parentControlId", getControlId());
            GlobalApplication.getInstance().getAppFormManager().pushFormForResult(rowValue.getControlId(),
                value, NavigationAction.ENTER_TABLE_EDIT_FORM, params);
        }
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    /**
     * A disabled view is dimmed to alpha 0.2745, which is 70/255, and every child is disabled with
     * it.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setChildrenEnabled(this, enabled);
        setAlpha(enabled ? 1.0f : 0.27450982f);
    }

    /**
     * The instructions view goes in at index 1 of the inner LinearLayout, after its first child.
     * The error stays hidden until refreshInstructions runs.
     */
    @Override
    public void setInstructionsPresenter(InstructionsPresenter instructionsPresenter) {
        this.instructionsPresenter = instructionsPresenter;
        View instructionsView = instructionsPresenter.getView();

        LinearLayout container = this.container.findViewById(R.id.container);
        container.addView(instructionsView, 1);

        instructionsPresenter.hideError();
    }

    @Override
    public void setSViewListener(SViewListener listener) {
        this.sViewListener = listener;
    }

    @Override
    public void setUserInputListener(UserInputListener userInputListener) {
        this.userInputListener = userInputListener;
    }

    /**
     * Formulas are recalculated over the rows before the adapter receives them, so the rows shown
     * carry the computed values. value must not be null, and the listener is notified on every
     * call, clear included.
     */
    public void setValue(STableInputValue value) {
        this.value = value;
        tableRows = this.value.getTableRow();

        formulasManager.recalculateAll(tableRows);
        adapter.setParentValue(this.value.getParentValue());
        adapter.setItems(tableRows);

        refreshView();

        if (sViewListener.wantReceive()) {
            sViewListener.onValueChanged(this.value);
        }
    }

    /**
     * Any SValue that is not an STableInputValue fails the cast with a ClassCastException.
     */
    @Override
    public void setValue(SValue value) {
        setValue((STableInputValue) value);
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public void setVisible(boolean isVisible) {
        ViewUtils.setVisible(this, isVisible);
    }

    /**
     * Makes the list container rebuild its drawable state so its border picks up the current
     * state.
     */
    protected void updateState() {
        subViewContainer.refreshDrawableState();
    }
}
