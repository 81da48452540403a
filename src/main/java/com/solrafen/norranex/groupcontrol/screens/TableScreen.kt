/*
 * Shows a table-valued control as a vertical list of rows and hands the edited table back when the
 * screen is left. onCreate reads the table value, or a row returned from an add or edit sub-form,
 * out of its bundles; onViewCreated then builds the list, the empty view, the adapter and the
 * formulas manager. Both paths meet in refresh, which recalculates formulas over the shared
 * tableRows list, gives the rows to the adapter and switches between the list and the empty view.
 * Row taps come back through the ItemPresenter callbacks, which push ItemTableScreen for editing,
 * and onBackPressed returns value to the form manager.
 */
package com.solrafen.norranex.groupcontrol.screens

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.util.StateSet
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.leinardi.android.speeddial.SpeedDialView
import com.norranex.forms.R
import com.solrafen.norranex.NorranexApplication
import com.solrafen.norranex.common.GlobalApplication
import com.solrafen.norranex.config.controls.Control
import com.solrafen.norranex.config.controls.MultilineEntryInput
import com.solrafen.norranex.config.values.SFormValue
import com.solrafen.norranex.config.values.STableInputValue
import com.solrafen.norranex.interfaces.HasSerializableState
import com.solrafen.norranex.navigation.NavigationAction
import com.solrafen.norranex.presentation.forms.ScreenPresenter
import com.solrafen.norranex.presentation.forms.linear.ItemTableScreen
import com.solrafen.norranex.ui.view.MultilineEntry.ActionView
import com.solrafen.norranex.ui.view.MultilineEntry.MultilineEntryAdapter
import com.solrafen.norranex.ui.view.MultilineEntry.MultilineEntryFormulasManager
import com.solrafen.norranex.ui.view.MultilineEntry.SubViewImpl
import com.solrafen.norranex.ui.view.MultilineEntry.VerticalListSubView
import com.solrafen.norranex.ui.view.MultilineEntry.factories.ItemFactory
import com.solrafen.norranex.ui.view.MultilineEntry.factories.MultilineItemFactory
import com.solrafen.norranex.ui.view.MultilineEntry.presenters.ItemPresenter
import com.solrafen.norranex.utils.StylingUtils
import com.solrafen.norranex.utils.Utils
import com.solrafen.norranex.utils.ViewUtils

import java.io.Serializable
import java.util.Locale

class TableScreen : ScreenPresenter, ItemPresenter.OnItemListener, HasSerializableState {
    /**
     * Blend factor used with white to build dimForegroundColor for dividers and secondary text.
     */
    private val ALPHA = 0.3f
    /**
     * Key of the table control in the app config; also given as controlId to every sub-form pushed
     * from here.
     */
    private var controlId: String? = null
    private var title: String? = null
    private var multilineEntryInput: MultilineEntryInput? = null
    private var value: STableInputValue? = null
    /**
     * Row list taken from value by setValue; refresh dereferences it with !!, so a value must be
     * set before refresh runs.
     */
    private var tableRows: List<STableInputValue.TableRow>? = null
    private var adapter: MultilineEntryAdapter? = null
    private var formulasManager: MultilineEntryFormulasManager? = null
    private var container: FrameLayout? = null
    private var subViewContainer: FrameLayout? = null
    private var subView: SubViewImpl? = null
    private var emptyView: View? = null
    /**
     * These three colors stay 0 until init reads the theme, so views that use them must be built
     * after that.
     */
    private var backgroundColor = 0
    private var foregroundColor = 0
    private var dimForegroundColor = 0

    /**
     * Runs in two passes: the first reads the results nested under result_arguments, the second
     * reads results placed directly in the top-level bundle or in the launch arguments.
     */
    override fun onCreate(argument: Bundle?) {
        val arguments = argument?.getBundle("launch_arguments")
        controlId = arguments?.getString("controlId")
        title = arguments?.getString("title_key")
        val action = argument?.getSerializable("action_from") as? NavigationAction
        if (action != null) {
            when (action) {
                NavigationAction.ENTER_TABLE_EDIT_FORM -> {
                    // The edit branches write into value with !!, so the table must already be
                    // loaded, for example by loadState, before a returned row arrives.
                    argument!!.getBundle("result_arguments")?.let {
                        val result = it.getSerializable("formResult") as SFormValue
                        val returnedStartArguments =
                            it.getBundle("returned_start_arguments")
                        if (returnedStartArguments != null) {
                            // position_key is the row index that onItemEdit sent out, so the
                            // edited row replaces the row it was copied from.
                            val position = returnedStartArguments.getInt("position_key")
                            value!!.set(position, result)
                            refresh()
                        }
                    }
                }
                NavigationAction.ENTER_TABLE_ADD_FORM -> {
                    argument!!.getBundle("result_arguments")?.let {
                        (it.getSerializable("formResult") as? SFormValue)?.let {
                            value!!.add(it)
                            refresh()
                        }
                    }
                }
                else -> {
                    val controlValue = arguments?.getSerializable("control_value_key")
                    // The non-null cast requires control_value_key to be present in the launch
                    // arguments whenever another action is given.
                    setValue(controlValue as STableInputValue)
                }
            }
        }

        // Results may also arrive directly in the top-level bundle or in the launch arguments
        if (arguments != null) {
            val sourceAction = argument!!.get("action_from")
            when {
                (sourceAction as? NavigationAction) == NavigationAction.ENTER_TABLE_EDIT_FORM -> {
                    // Without the returned start arguments no row index is known, so the rest of
                    // onCreate is skipped.
                    val returnedStartArguments =
                        argument.getBundle("returned_start_arguments") ?: return
                    val position = returnedStartArguments.getInt("position_key")
                    val result = argument.getSerializable("formResult") as SFormValue
                    value!!.set(position, result)
                    refresh()
                }
                (sourceAction as? NavigationAction) == NavigationAction.ENTER_TABLE_ADD_FORM -> {
                    // Add results on this path are read from result_key in the launch arguments,
                    // not from the top-level bundle.
                    val presenterArguments =
                        arguments.getBundle("result_key")
                    if (presenterArguments != null) {
                        val formResult =
                            presenterArguments.getSerializable("formResult") as SFormValue
                        value!!.add(formResult)
                        refresh()
                    }
                }
                // The first load of a table with no navigation result comes from the control value
                // stored in the launch arguments.
                arguments.containsKey("control_value_key") -> {
                    val controlValue =
                        arguments.getSerializable("control_value_key") as STableInputValue
                    setValue(controlValue)
                }
            }
        }
    }

    override fun getTitle(): String? {
        return title
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.table_screen, container, false)
    }

    /**
     * The inflated table_screen root is taken to be a FrameLayout; init fills it with the list and
     * the empty view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?, arguments: Bundle?) {
        container = view as FrameLayout
        init()
    }

    override fun onResume() {}

    override fun onDestroyView() {}

    override fun onDestroy() {}

    /**
     * Passes the whole current table as formResult to the parent form and returns false.
     */
    override fun onBackPressed(): Boolean {
        val args = Bundle()
        args.putSerializable("formResult", value)
        GlobalApplication.instance.appFormManager.popForm(args)
        return false
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.table, menu)
    }

    /**
     * Returns true for any item, so no menu selection reaches another handler.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.clear -> {
                value?.clear()
                refresh()
            }
            R.id.add -> {
                // A blank SFormValue and position -1 mark a new row; its result returns through
                // the ENTER_TABLE_ADD_FORM branch of onCreate and is appended.
                val args = Bundle()
                val action = NavigationAction.ENTER_TABLE_ADD_FORM
                args.putSerializable("presenter_class", ItemTableScreen::class.java)
                args.putString("controlId", controlId)
                args.putString("title_key", title)
                args.putInt("position_key", -1)
                GlobalApplication.instance.appFormManager.pushFormForResult(
                    controlId, SFormValue(controlId), action,
                    args
                )
            }
        }
        return true
    }

    override fun setActivity(activity: Activity) {}

    override fun setSpeedDialView(speedDialView: SpeedDialView) {}

    /**
     * The order matters: the control and the colors must be ready before subViewContainerInit,
     * because the list divider, the empty text and the placeholder message use them, and the views
     * must exist before initSubViewAdapter attaches the adapter.
     */
    private fun init() {
        multilineEntryInput =
            GlobalApplication.instance.appConfig!!.getControlById(controlId) as MultilineEntryInput?
        foregroundColor = NorranexApplication.getAppTheme().foregroundColor
        dimForegroundColor = ViewUtils.adjustAlpha(foregroundColor, Color.WHITE, ALPHA)
        backgroundColor = NorranexApplication.getAppTheme().listBackgroundColor
        val inflater = LayoutInflater.from(container!!.context)
        subViewContainerInit(inflater)
        initSubViewAdapter()
    }

    /**
     * Registers this screen as the item listener so delete and edit taps arrive in onItemDelete
     * and onItemEdit, and then calls refresh to show rows that onCreate loaded before the views
     * existed.
     */
    private fun initSubViewAdapter() {
        formulasManager =
            MultilineEntryFormulasManager(
                null,
                multilineEntryInput?.controls
            )
        val modelsFactory = getItemsFactory(
            multilineEntryInput?.controls
        )
        adapter = MultilineEntryAdapter(
            makeActionView(),
            modelsFactory
        )
        adapter!!.setOnItemListener(this)
        if (subView != null) {
            subView!!.setAdapter(adapter)
        }
        refresh()
    }

    /**
     * controls is dereferenced with !!, so the control found in the config must have a child
     * control list.
     */
    private fun getItemsFactory(controls: List<Control?>?): ItemFactory {
        val theme = NorranexApplication.getAppTheme()
        val font = StylingUtils.getTypeFaceOneOf(theme.globalFont, "Verdana")
        return MultilineItemFactory(
            controls!!,
            foregroundColor,
            font,
            getStateListDrawable(Color.TRANSPARENT, theme.buttonTheme.pressColor),
            dimForegroundColor
        )
    }

    /**
     * Builds the row action bar with localized Cancel and Remove labels, upper-cased for the
     * default locale and sharing one press-aware text color list.
     */
    private fun makeActionView(): ActionView {
        val colorStateList = makeColorStateList()
        val actionView: ActionView = ActionView(container!!.context)
        actionView.setTextCancel(
            Utils.getLocalString("cancelButton", "Cancel").uppercase(Locale.getDefault()),
            colorStateList
        )
        actionView.setTextRemove(
            Utils.getLocalString("removeItemButton", "Remove item").uppercase(Locale.getDefault()),
            colorStateList
        )
        actionView.setActionDividerColor(-4802890)
        actionView.setActionViewBackgroundColor(-769226)
        actionView.setDismissViewBackgroundColor(backgroundColor)
        return actionView
    }

    private fun updateState() {
        subViewContainer?.refreshDrawableState()
    }

    /**
     * The saved state is the table value itself, and loadState ignores anything that is not an
     * STableInputValue.
     */
    override fun getState(): Serializable? {
        return value
    }

    override fun loadState(state: Serializable?) {
        (state as? STableInputValue)?.let { setValue(it) }
    }

    /**
     * Formulas are recalculated over all rows before the adapter gets them, so computed cells are
     * current when shown; before init runs, adapter and formulasManager are null and only the
     * empty-state check runs.
     */
    private fun refresh() {
        formulasManager?.recalculateAll(tableRows!!)
        adapter?.setParentValue(value?.parentValue)
        adapter?.setItems(tableRows!!)
        refreshView()
    }

    private fun refreshView() {
        updateState()
        // The screen counts as empty when there is no adapter yet or the adapter holds no items.
        val empty = adapter == null || adapter!!.isEmpty
        updateEmptyView(empty)
    }

    private fun setValue(value: STableInputValue) {
        this.value = value
        tableRows = value.tableRow
        refresh()
    }

    /**
     * Only the adapter is asked to remove the row; afterwards the list or the empty view is shown
     * to match, and formulas are not recalculated here.
     */
    override fun onItemDelete(item: SFormValue, position: Int) {
        if (adapter != null) {
            adapter!!.removeItem(position)
        }
        refreshView()
    }

    override fun onItemEdit(item: SFormValue, position: Int) {
        // The row is read from value, not from the adapter item passed in, so a missing table or
        // row does nothing.
        val itemValue = value?.tableRow?.get(position)?.row
        if (itemValue != null) {
            // The edit form works on a clone carrying the original row's parentValue, so the table
            // keeps its current row until the edit result replaces it at position_key.
            val formResultValue = itemValue.clone(itemValue.controlId)
            formResultValue.parentValue = itemValue.parentValue
            val params = Bundle()
            params.putSerializable("presenter_class", ItemTableScreen::class.java)
            params.putString("controlId", controlId)
            params.putString("table_id", controlId)
            params.putString("title_key", title)
            params.putInt("position_key", position)
            params.putString("parentControlId", controlId)
            GlobalApplication.instance.appFormManager.pushFormForResult(
                itemValue.controlId, formResultValue, NavigationAction.ENTER_TABLE_EDIT_FORM,
                params
            )
        }
    }

    /**
     * The list and the empty view share one container; the list starts hidden and the empty view
     * visible until updateEmptyView changes them.
     */
    private fun subViewContainerInit(inflater: LayoutInflater) {
        subViewContainer = container?.findViewById(R.id.sub_view_container)
        subView = getSubView(inflater)
        subView?.setVisibility(View.GONE)
        subViewContainer?.addView(subView?.view)
        emptyView = getEmptyView(inflater)
        emptyView?.visibility = View.VISIBLE
        subViewContainer?.addView(emptyView)
    }

    private fun getSubView(inflater: LayoutInflater): SubViewImpl {
        val subView = inflater.inflate(R.layout.sub_view_vertical_list, container, false) as VerticalListSubView
        // The divider is tinted by multiplying it with the dim foreground color, so it follows the
        // theme.
        val divider: Drawable? = container?.resources?.getDrawable(R.drawable.divider_horizontal_1)
        if (divider != null) {
            divider.setColorFilter(dimForegroundColor, PorterDuff.Mode.MULTIPLY)
            subView.setDividerDrawable(divider)
        }
        return subView
    }

    private fun getEmptyView(inflater: LayoutInflater): View {
        val emptyView =
            inflater.inflate(R.layout.item_empty_view, container, false) as TextView
        emptyView.text = multilineEntryInput?.placeholderMessage
        val theme = NorranexApplication.getAppTheme()
        val font = StylingUtils.getTypeFaceOneOf(theme.globalFont, "Verdana")
        emptyView.typeface = font
        emptyView.setTextColor(foregroundColor)
        return emptyView
    }

    /**
     * When no empty view exists, the list is always shown; otherwise exactly one of the list and
     * the empty view is visible.
     */
    private fun updateEmptyView(showEmptyView: Boolean) {
        if (emptyView == null) {
            subView?.setVisibility(View.VISIBLE)
            return
        }
        subView?.setVisibility(if (showEmptyView) View.GONE else View.VISIBLE)
        emptyView?.visibility = if (showEmptyView) View.VISIBLE else View.GONE
    }

    /**
     * ColorStateList uses the first state set that matches, so pressed and selected share one
     * color and the wildcard entry, white, must come last as the fallback.
     */
    private fun makeColorStateList(): ColorStateList {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_selected),
            StateSet.WILD_CARD
        )
        val colors = intArrayOf(-0x4243, -0x4243, Color.WHITE)
        return ColorStateList(states, colors)
    }

    /**
     * StateListDrawable also uses the first added state that matches, so the wildcard fallback is
     * added last; called with TRANSPARENT and the press color, a row shows nothing at rest and the
     * press color when pressed, focused or activated.
     */
    fun getStateListDrawable(defaultColor: Int, activeColor: Int): StateListDrawable {
        val states: StateListDrawable = StateListDrawable()
        states.addState(
            intArrayOf(android.R.attr.state_pressed),
            ColorDrawable(activeColor)
        )
        states.addState(intArrayOf(android.R.attr.state_focused), ColorDrawable(activeColor))
        states.addState(intArrayOf(android.R.attr.state_activated), ColorDrawable(activeColor))
        states.addState(StateSet.WILD_CARD, ColorDrawable(defaultColor))
        return states
    }
}
