/*
 * Hosts one form presenter inside a fragment and exposes the form's actions (submit, save, clear,
 * reset, preview report, save draft) through both the action bar menu and a speed dial button
 * found in the host activity. onCreateView builds the presenter and either restores its serialized
 * state or starts a fresh one; onSaveInstanceState writes that state back under a fixed key. Menus
 * are rebuilt on every onPrepareOptionsMenu: caller-supplied custom items go into one group with
 * generated ids mapped to actions, and standard items go into another group chosen by the type of
 * the current control. Preview report runs an Rx chain that turns the form value into JSON, sends
 * it to the remote API and opens the returned PDF. Resume and pause deliver pending activity
 * results to the presenter and start or stop location updates in pairs.
 */
package com.solrafen.norranex.presentation.forms

import android.app.ProgressDialog
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment

import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapterFactory
import com.leinardi.android.speeddial.SpeedDialActionItem
import com.leinardi.android.speeddial.SpeedDialView
import com.norranex.forms.R
import com.solrafen.norranex.NorranexApplication
import com.solrafen.norranex.application.activityresultbus.ActivityResultBus
import com.solrafen.norranex.common.GlobalApplication
import com.solrafen.norranex.config.controls.AbstractListInput
import com.solrafen.norranex.config.controls.AbstractTableInput
import com.solrafen.norranex.config.controls.Control
import com.solrafen.norranex.config.controls.UniversalForm
import com.solrafen.norranex.config.values.SFormValue
import com.solrafen.norranex.datalayer.remote.requests.PreviewReportRequest
import com.solrafen.norranex.datalayer.remote.responses.PreviewReportResponse
import com.solrafen.norranex.json.factories.SValueToJsonFactory
import com.solrafen.norranex.network.NewNorranexRequestor
import com.solrafen.norranex.network.NorranexApiClient
import com.solrafen.norranex.presentation.pdf.PDFViewActivity
import com.solrafen.norranex.ui.CustomMenuItem
import com.solrafen.norranex.ui.activities.OnBackPressedListener
import com.solrafen.norranex.ui.fragments.AppMenuProvider
import com.solrafen.norranex.ui.fragments.FormFragmentHelper
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.Executor
import com.solrafen.norranex.ui.view.SBundle
import com.solrafen.norranex.ui.view.SViewFactory
import com.solrafen.norranex.ui.view.form.BaseFormViewLayout
import com.solrafen.norranex.ui.view.form.FormPresenterBase
import com.solrafen.norranex.ui.view.form.FormPresenterState
import com.solrafen.norranex.utils.Utils

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.apache.commons.lang3.StringUtils

import timber.log.Timber

/**
 * Acts as the presenter's title listener and menu provider, as the speed dial's action listener,
 * and as the activity's back-press handler, so callbacks from all of these arrive here.
 */
class NorranexFormsFragment : Fragment(), FormPresenterBase.OnChangeTitleListener,
    AppMenuProvider, SpeedDialView.OnActionSelectedListener, OnBackPressedListener {
    /**
     * Exists only between onCreateView and onDestroyView; many methods dereference it with !! and
     * throw NullPointerException if called outside that window.
     */
    private var formPresenter: FormPresenterBase? = null
    /**
     * Looked up in the activity rather than in this fragment's layout, so it is null when the
     * activity has no such view; every use goes through a safe call.
     */
    private var speedDialView: SpeedDialView? = null
    /**
     * Kept across menu rebuilds; onPrepareOptionsMenu turns these into menu entries each time the
     * menu is invalidated.
     */
    private val customMenuItems = ArrayList<CustomMenuItem>()
    /**
     * Maps generated custom item ids to their actions; rebuilt together with the custom menu group
     * so ids from an earlier menu are not kept.
     */
    private val customMenuItemsActions = HashMap<Int, Runnable>()

    /**
     * Holds the preview report subscription; cleared in onDestroy, which disposes it and fires the
     * doOnDispose that dismisses the progress dialog.
     */
    private var compositeDisposable = CompositeDisposable()

    /**
     * Invalidating the options menu makes the system call onPrepareOptionsMenu again, which
     * renders the new item; activity!! throws if the fragment is detached.
     */
    override fun addCustomMenuItem(item: CustomMenuItem) {
        customMenuItems.add(item)
        activity!!.invalidateOptionsMenu()
    }

    /**
     * No duplicate check is made, so adding the same item twice shows it twice.
     */
    override fun addCustomMenuItems(items: MutableList<out CustomMenuItem>) {
        customMenuItems.addAll(items)
        activity!!.invalidateOptionsMenu()
    }

    /**
     * Invalidates only when something was removed, avoiding a menu rebuild for an already empty
     * list.
     */
    override fun clearAllCustomMenuItems() {
        if (!customMenuItems.isEmpty()) {
            customMenuItems.clear()
            activity!!.invalidateOptionsMenu()
        }
    }

    fun getFormPresenter(): FormPresenterBase? {
        return formPresenter
    }

    /**
     * Throws if the presenter is null, for example after onDestroyView.
     */
    fun getFormState(): FormPresenterState {
        return formPresenter!!.state
    }

    fun notifySubmitSuccessfullyFinished(formId: String) {
        if (formPresenter != null) {
            formPresenter!!.notifySubmitSuccessfullyFinished(formId)
        }
    }

    /**
     * The ids handled here are the R.id.fab_item_* ids that fillStandardMenuItems gives the speed
     * dial items; any other id, or a null item, does nothing.
     */
    override fun onActionSelected(actionItem: SpeedDialActionItem?): Boolean {
        if (actionItem != null) {
            when (actionItem.id) {
                R.id.fab_item_save_draft -> saveDraft()
                R.id.fab_item_preview_report -> previewReport()
                R.id.fab_item_submit -> submit()
                R.id.fab_item_save -> save()
                R.id.fab_item_clear -> clear()
                R.id.fab_item_reset -> reset()
            }
        }
        //return true to keep the Speed Dial open
        return false
    }

    /**
     * Reads the finished results and then clears them from the bus, so a later resume does not
     * deliver the same results again.
     */
    private fun getActivityResults(): Collection<SBundle> {
        val result = ActivityResultBus.getInstance().finishedResults.values
        ActivityResultBus.getInstance().clearFinishedResults()
        return result
    }

    /**
     * Three outcomes: the presenter consumes the press and true is returned; otherwise, with more
     * than one tab open (for example a size of 2), the presenter saves and goes back and false is
     * returned; with one tab, true is returned.
     */
    override fun onBackPressed(): Boolean {
        if (formPresenter?.onBackButtonPressed() == true) {
            return true
        }
        if (GlobalApplication.getInstance().appFormManager.currentTabSize > 1) {
            formPresenter!!.saveAndBack(false)
            return false
        }
        return true
    }

    /**
     * Returns early when the fragment is not attached, so a late title change after detach is
     * ignored.
     */
    override fun onChangeTitle(isRequiredUpdateMenu: Boolean, newTitle: String) {
        val activity = activity ?: return
        NorranexApplication.getInstance().appModule.actionBarPresenter.setTitle(activity, newTitle)
        if (isRequiredUpdateMenu) {
            activity.invalidateOptionsMenu()
        }
    }

    /**
     * setHasOptionsMenu is required for the fragment's onCreateOptionsMenu, onPrepareOptionsMenu
     * and onOptionsItemSelected to be called.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate")
        setHasOptionsMenu(true)
    }

    /**
     * Skipped entirely when the app config is null; when the presenter's title is null or empty
     * the app name is shown instead.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        Timber.d("onCreateOptionsMenu")
        val appConfig = GlobalApplication.getInstance().appConfig ?: return
        var menuTitle = formPresenter!!.title
        if (StringUtils.isEmpty(menuTitle)) {
            menuTitle = appConfig.appName
        }
        NorranexApplication.getInstance().appModule.actionBarPresenter.setTitle(
            activity,
            menuTitle
        )
    }

    /**
     * Returns a null view when the app config is missing, so the fragment shows nothing and the
     * presenter stays null.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Timber.d("onCreateView")
        val appConfig = GlobalApplication.getInstance().appConfig
        if (appConfig == null) {
            Timber.d("Config is null")
            return null
        }
        // Uses the container's context; container!! throws if the fragment is added without a
        // parent view.
        val context = container!!.context
        val rootLayout: BaseFormViewLayout = BaseFormViewLayout(context)
        formPresenter = FormPresenterBase(
            rootLayout,
            SViewFactory(getContext(), NewNorranexRequestor.getSharedInstance())
        )
        // The submitter factory and listeners are set before the helper below restores or
        // initializes state, so they are already in place during that step.
        formPresenter!!.setSubmitterFactory(NorranexFormsSubmitterFactory())
        formPresenter!!.setChangeTitleListener(this)
        formPresenter!!.setAppMenuProvider(this)

        val intentExtras = arguments
        val helper = FormFragmentHelper(intentExtras)
        // A non-null saved state means the fragment is being recreated; the value read here is the
        // one onSaveInstanceState stored under the same key.
        if (savedInstanceState != null) {
            // Restore value of members from saved state
            val saveState =
                savedInstanceState.getSerializable(MAIN_FORM_PRESENTER_SAVE_STATE_KEY)
            helper.restoreState(formPresenter!!, appConfig, saveState, getContext()!!)
        } else {
            helper.initNewState(formPresenter!!, appConfig, getContext()!!)
        }

        return rootLayout
    }

    /**
     * Clearing disposes any running preview request, and its doOnDispose dismisses the progress
     * dialog.
     */
    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    /**
     * Listeners are detached before the presenter is destroyed so it no longer calls back into
     * this fragment; nulling the field makes later null-checked calls skip it.
     */
    override fun onDestroyView() {
        Timber.d("onDestroyView")
        if (formPresenter != null) {
            formPresenter!!.setNeedLoginListener(null)
            formPresenter!!.setChangeTitleListener(null)
            formPresenter!!.setAppMenuProvider(null)
            formPresenter!!.onDestroyView()
        }
        formPresenter = null
        super.onDestroyView()
    }

    /**
     * result stays null for items outside both groups or for unknown ids in the fragment group,
     * and then the superclass handles the item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var result: Boolean? = null
        // Custom group clicks always return true, even for a submenu holder, whose id has no entry
        // in the action map.
        if (item.groupId == CUSTOM_MENU_GROUP) {
            val action = customMenuItemsActions[item.itemId]
            action?.run()
            result = true
        } else if (item.groupId == FRAGMENT_MENU_GROUP) {
            when (item.itemId) {
                SUBMIT_MENU_ITEM -> {
                    formPresenter!!.formSubmit()
                    result = true
                }

                // Clears and then drops saved data, the same pair of calls the speed dial's clear
                // action makes after confirmation.
                CLEAR_MENU_ITEM -> {
                    formPresenter!!.formClear(true)
                    formPresenter!!.resetSavedData()
                    result = true
                }

                SAVE_MENU_ITEM -> {
                    formPresenter!!.formSave()
                    result = true
                }

                // Like clear, reset is followed by resetSavedData, but here without the
                // confirmation dialog the speed dial path shows.
                RESET_MENU_ITEM -> {
                    formPresenter!!.reset(true)
                    formPresenter!!.resetSavedData()
                    result = true
                }

                PREVIEW_REPORT_MENU_ITEM -> {
                    previewReport()
                    result = true
                }

                SAVE_DRAFT_MENU_ITEM -> {
                    saveDraft()
                    result = true
                }
            }
        }
        return result ?: super.onOptionsItemSelected(item)
    }

    /**
     * Unsubscribes the location strategy, mirroring the subscribe in onResume; each link in the
     * chain may be null and is skipped then.
     */
    override fun onPause() {
        Timber.d("onPause")
        formPresenter?.onPause()
        val module = NorranexApplication.getInstance().appModule
        if (module != null) {
            val locationProvider = module.locationProvider
            if (locationProvider != null) {
                val strategy = locationProvider.strategy
                if (strategy != null) {
                    strategy.unsubscribeToUpdates()
                }
            }
        }
        super.onPause()
    }

    /**
     * Custom items are filled first, then standard ones; each fill removes its own group before
     * adding, so repeated preparation does not duplicate menu entries.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        fillCustomMenuItems(menu)
        if (formPresenter != null) {
            val control = formPresenter!!.control
            fillStandardMenuItems(menu, control)
        }
    }

    /**
     * Pending activity results are handed to the presenter before its onResume, and the bus is
     * emptied as they are read.
     */
    override fun onResume() {
        Timber.d("onResume")
        if (formPresenter != null) {
            formPresenter!!.sendActivityResults(getActivityResults())
            formPresenter!!.onResume()
        }
        val module = NorranexApplication.getInstance().appModule
        if (module != null) {
            val locationProvider = module.locationProvider
            if (locationProvider != null) {
                val strategy = locationProvider.strategy
                if (strategy != null) {
                    strategy.subscribeToUpdates()
                }
            }
        }
        super.onResume()
    }

    /**
     * State is written only while a presenter exists; onCreateView reads it back under the same
     * key.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        Timber.d("onSaveInstanceState")
        if (formPresenter != null) { // fragment can be destroyed;
            outState.putSerializable(MAIN_FORM_PRESENTER_SAVE_STATE_KEY, getFormState())
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Removes action items left by an earlier fragment and points the listener here; the items
     * themselves are added later in fillStandardMenuItems.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        speedDialView = activity?.findViewById(R.id.form_speed_dial_view)
        speedDialView?.let {
            it.clearActionItems()
            it.setOnActionSelectedListener(this)
        }
        Timber.d("onViewCreated")
    }

    /**
     * Runs only after the user confirms, then clears the form and its saved data.
     */
    private fun clear() {
        confirmAndRun(getString(R.string.message_confirmation_clear_form)) {
            if (formPresenter != null) {
                formPresenter?.formClear(true)
                formPresenter?.resetSavedData()
            }
        }
    }

    /**
     * Shows nothing when the fragment has no context; button labels are localized with English
     * fallbacks, and the action runs before the dialog is cancelled.
     */
    private fun confirmAndRun(message: String, action: () -> Unit) {
        context?.let {
            AlertDialog.Builder(it)
                .setPositiveButton(
                    Utils.getLocalString(
                        "yesButton",
                        "Yes"
                    )
                ) { dialog, _ ->
                    action()
                    dialog.cancel()
                }
                .setNegativeButton(
                    Utils.getLocalString(
                        "noButton",
                        "No"
                    )
                ) { dialog, _ -> dialog.cancel() }
                .setMessage(message).create().show()
        }
    }

    /**
     * Confirmed reset, paired with resetSavedData as in the menu path.
     */
    private fun reset() {
        confirmAndRun(getString(R.string.message_confirmation_reset_form)) {
            if (formPresenter != null) {
                formPresenter?.reset(true)
                formPresenter?.resetSavedData()
            }
        }
    }

    /**
     * Preview needs the network, so it runs only when a connection is reported.
     */
    private fun previewReport() {
        checkOnlineAndRun {
            createPreviewReport()
        }
    }

    private fun save() {
        formPresenter!!.formSave()
    }

    /**
     * Draft saving is also gated on connectivity.
     */
    private fun saveDraft() {
        checkOnlineAndRun {
            insertOrUpdateDraft()
        }
    }

    private fun submit() {
        formPresenter!!.formSubmit()
    }

    /**
     * Passes true as the second argument to the presenter's save; throws if the presenter is null.
     */
    fun saveFormData(executor: Executor) {
        formPresenter!!.saveFormData(executor, true)
    }

    /**
     * @param function method for execute when user online
     */
    private fun checkOnlineAndRun(function: () -> Unit) {
        // When offline a warning dialog is shown and the action is dropped; nothing is queued to
        // run later.
        val isOnline = Utils.isNetworkConnected()
        if (!isOnline) {
            context?.let {
                AlertDialog.Builder(it)
                    .setPositiveButton(R.string.button_ok, null)
                    .setTitle(resources.getString(R.string.warning))
                    .setMessage(R.string.you_are_offline)
                    .create()
                    .show()
            }
        } else {
            function.invoke()
        }
    }

    /**
     * Adds an item with Icon and Label to SpeedDialView(if not null).
     *
     * @param id         unique itemId that is passed to [SpeedDialView.OnActionSelectedListener] callback method.
     * @param iconId     icon presented for given action
     * @param labelText  text presented for given action
     */
    private fun addSpeedDialViewItem(id: Int, @DrawableRes iconId: Int, labelText: String?) {
        // A gray-tinted icon on a white background; does nothing when the speed dial is absent.
        speedDialView?.let {
            it.addActionItem(
                SpeedDialActionItem.Builder(id, iconId)
                    .setFabImageTintColor(Color.parseColor("#757575"))
                    .setLabel(labelText)
                    .setFabBackgroundColor(Color.WHITE)
                    .create()
            )
        }
    }

    /**
     * Every item gets order 0, so items in a menu appear in the order they are added.
     */
    private fun createMenuOption(
        menu: Menu,
        groupId: Int,
        itemId: Int,
        title: String,
        icon: Drawable?,
        showAsAction: Int
    ): MenuItem {
        val item = menu.add(groupId, itemId, 0, title)
        if (StringUtils.isNotBlank(title)) {
            item.title = title
        }
        if (icon != null) {
            item.icon = icon
        }
        item.setShowAsAction(showAsAction)
        return item
    }

    // The holder is added with the given group and item ids, so removing the group removes it too.
    private fun createMenuSubMenuHolder(
        menu: Menu,
        groupId: Int,
        itemId: Int,
        title: String,
        icon: Drawable?
    ): MenuItem {
        // .item is the parent menu's entry for the submenu; its subMenu is where child entries are
        // added later.
        val subMenuHolder = menu.addSubMenu(groupId, itemId, 0, title).item
        // A blank title leaves the holder icon-only; a non-blank one also shows its text.
        if (StringUtils.isNotBlank(title)) {
            subMenuHolder.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
            subMenuHolder.title = title
        } else {
            subMenuHolder.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        if (icon != null) {
            subMenuHolder.icon = icon
        }
        return subMenuHolder
    }

    /**
     * Item ids come from a Utils.Sequence seeded with MIN_CUSTOM_MENU_ITEM_ID, which is above
     * every fixed id in the fragment group (101 to 106), so custom and standard ids do not clash.
     */
    private fun fillCustomMenuItems(menu: Menu) {
        customMenuItemsActions.clear()
        val genItemId = Utils.Sequence(MIN_CUSTOM_MENU_ITEM_ID)
        menu.removeGroup(CUSTOM_MENU_GROUP)
        for (customMenuItem in customMenuItems) {
            // A custom item without children becomes a single action bar entry with its own
            // action.
            if (customMenuItem.subMenu.isEmpty()) { // just add menu item
                val itemId = genItemId.next()
                createMenuOption(
                    menu,
                    CUSTOM_MENU_GROUP,
                    itemId,
                    customMenuItem.title,
                    customMenuItem.icon,
                    MenuItem.SHOW_AS_ACTION_ALWAYS
                ) // Always shown in the action bar
                customMenuItemsActions[itemId] = customMenuItem.action
            } else { // create submenu
                // The holder takes an id of its own but gets no action; only its children are
                // mapped.
                val subMenuItem =
                    createMenuSubMenuHolder(
                        menu,
                        CUSTOM_MENU_GROUP,
                        genItemId.next(),
                        customMenuItem.title,
                        customMenuItem.icon
                    )
                for (customSubMenuItem in customMenuItem.subMenu) {
                    val itemId = genItemId.next()
                    // subMenu!! is non-null here because the holder was created through
                    // addSubMenu.
                    createMenuOption(
                        subMenuItem.subMenu!!,
                        CUSTOM_MENU_GROUP,
                        itemId,
                        customSubMenuItem.title,
                        customSubMenuItem.icon,
                        MenuItem.SHOW_AS_ACTION_NEVER
                    ) // Submenu items are always "show as overflow"
                    customMenuItemsActions[itemId] = customSubMenuItem.action
                }
            }
        }
    }

    /**
     * Visibility flags are chosen by control type: a universal form on its last page, or with
     * submit on every page, gets submit, save draft, clear and preview in the overflow menu; table
     * inputs get save plus configured clear and reset, and list inputs get save and clear, both
     * pinned to the action bar.
     */
    private fun fillStandardMenuItems(menu: Menu, control: Control) {
        menu.removeGroup(FRAGMENT_MENU_GROUP)
        // Returns before the speed dial is touched, so its visibility stays as it was.
        if (activity is FormForPreviewActivity) {
            // we don't show any menu items on Preview forms screen;
            return
        }

        var showSubmit = false
        var showSave = false
        var showClear = false
        var showReset = false
        var showPreviewReport = false
        var showSaveDraft = false
        var menuItemShow = MenuItem.SHOW_AS_ACTION_NEVER
        var showFab = false

        if (control is UniversalForm && (control.isSubmitButtonOnEachPage() || isOnLastPage())) {
            showSubmit = true
            showSaveDraft = true
            showSave = false
            showClear = true
            showReset = false
            showPreviewReport = true
            menuItemShow = MenuItem.SHOW_AS_ACTION_NEVER
            showFab = true
        } else if (control is AbstractTableInput) {
            showSubmit = false
            showSaveDraft = false
            showSave = true
            showClear = control.isShowClearButton
            showReset = control.isShowResetButton
            showPreviewReport = false
            menuItemShow = MenuItem.SHOW_AS_ACTION_ALWAYS
            showFab = true
        } else if (control is AbstractListInput) {
            showSubmit = false
            showSaveDraft = false
            showSave = true
            showClear = true
            showReset = false
            showPreviewReport = false
            menuItemShow = MenuItem.SHOW_AS_ACTION_ALWAYS
            showFab = true
        }

        speedDialView?.let {
            if (showFab) {
                it.show()
            } else {
                it.hide()
            }
            // The cast requires the speed dial's parent to be a CoordinatorLayout; otherwise a
            // ClassCastException is thrown.
            val fabLayoutParams: CoordinatorLayout.LayoutParams =
                it.getLayoutParams() as CoordinatorLayout.LayoutParams
            // The scrolling behavior applies only while the speed dial is shown; a hidden one gets
            // no behavior.
            fabLayoutParams.behavior = if (showFab) SpeedDialView.ScrollingViewSnackbarBehavior()
            else SpeedDialView.NoBehavior()
        }

        // Items are added in a fixed order (save draft, preview, submit, save, clear, reset), so
        // menu and speed dial list them the same way.
        if (showSaveDraft) {
            val title = Utils.getLocalString(
                "saveDraft",
                "Save as draft"
            )
            createMenuOption(
                menu,
                FRAGMENT_MENU_GROUP,
                SAVE_DRAFT_MENU_ITEM,
                title,
                null,
                menuItemShow
            )
            if (showFab) {
                addSpeedDialViewItem(
                    R.id.fab_item_save_draft,
                    R.drawable.ic_save_gray_24dp,
                    title
                )
            }
        }
        if (showPreviewReport) {
            val title = Utils.getLocalString(
                "previewReport",
                "Preview Report"
            )
            createMenuOption(
                menu,
                FRAGMENT_MENU_GROUP,
                PREVIEW_REPORT_MENU_ITEM,
                title,
                null,
                menuItemShow
            )
            if (showFab) {
                addSpeedDialViewItem(
                    R.id.fab_item_preview_report,
                    R.drawable.ic_visibility_black_24dp,
                    title
                )
            }
        }
        if (showSubmit) {
            val title = Utils.getLocalString(
                "sendReport",
                "Submit"
            )
            createMenuOption(
                menu,
                FRAGMENT_MENU_GROUP,
                SUBMIT_MENU_ITEM,
                title,
                null,
                menuItemShow
            )
            if (showFab) {
                addSpeedDialViewItem(
                    R.id.fab_item_submit,
                    R.drawable.ic_send_black_24dp,
                    title
                )
            }
        }
        if (showSave) {
            val title = Utils.getLocalString("saveButton", "Save")
            createMenuOption(menu, FRAGMENT_MENU_GROUP, SAVE_MENU_ITEM, title, null, menuItemShow)
            if (showFab) {
                addSpeedDialViewItem(R.id.fab_item_save, R.drawable.ic_save_gray_24dp, title)
            }
        }
        if (showClear) {
            val title = Utils.getLocalString("clearButton", "Clear")
            createMenuOption(menu, FRAGMENT_MENU_GROUP, CLEAR_MENU_ITEM, title, null, menuItemShow)
            if (showFab) {
                addSpeedDialViewItem(R.id.fab_item_clear, R.drawable.ic_clear_all_gray_24dp, title)
            }
        }
        if (showReset) {
            val title = Utils.getLocalString("resetButton", "Reset")
            createMenuOption(menu, FRAGMENT_MENU_GROUP, RESET_MENU_ITEM, title, null, menuItemShow)
            if (showFab) {
                addSpeedDialViewItem(R.id.fab_item_reset, R.drawable.ic_restore_gray_24dp, title)
            }
        }
    }

    /**
     * A null page list counts as the last page; with 4 pages the last index is 3, and an empty
     * list gives -1, which matches only a current page of -1.
     */
    private fun isOnLastPage(): Boolean {
        val control = formPresenter!!.control
        val pages = control.pages
        return pages == null || formPresenter!!.currentPage == pages.size - 1
    }

    /**
     * The three activity checks are not exclusive; each matching one runs, and each needs a
     * presenter, though the drafts path does not pass the form value.
     */
    private fun insertOrUpdateDraft(
        messageRes: Int = R.string.draft_save_success_message,
    ) {
        val templateActivity = if (activity is FormForTemplateActivity) {
            activity as FormForTemplateActivity
        } else {
            null
        }
        templateActivity?.let {
            formPresenter?.let { presenter ->
                it.insertOrUpdateDraft(presenter.value, messageRes)
            }
        }
        val draftsActivity = if (activity is FormForDraftsReportActivity) {
            activity as FormForDraftsReportActivity
        } else {
            null
        }
        draftsActivity?.let {
            formPresenter?.let { _ ->
                it.updateDraft(messageRes)
            }
        }

        val reportActivity = if (activity is FormForReportActivity) {
            activity as FormForReportActivity
        } else {
            null
        }

        reportActivity?.let {
            formPresenter?.let { presenter ->
                it.insertOrUpdateDraft(presenter.value, messageRes)
            }
        }
    }

    /**
     * The dialog is shown before the chain starts; every terminal path (success, error, dispose)
     * dismisses it.
     */
    private fun createPreviewReport() {
        val progressDialog =
            ProgressDialog.show(context, null, context?.getString(R.string.please_wait))

        formPresenter?.let { formPresenter ->
            compositeDisposable.add(
                Single.create { subscriber: SingleEmitter<String> ->
                    val sFormValue = formPresenter.value
                    val formData =
                        formValueToString(sFormValue, formPresenter.control as UniversalForm)
                    if (!subscriber.isDisposed) subscriber.onSuccess(formData)
                }
                    .flatMap<PreviewReportResponse> { formData ->
                        val config = GlobalApplication.getInstance().appConfig
                        val previewReportRequest = PreviewReportRequest.Builder().apply {
                            this.data = formData
                            this.apiEndpoint = NorranexApplication.getInstance().getProcessorUrl()
                            this.appDbId = config!!.appDbId
                            this.appId = config.getAppId()
                            this.userId = NorranexApplication.getInstance().getUserInfo()!!.getID()
                            this.formId = formPresenter.controlId
                        }.build()
                        // The request runs on io and its result is observed on the main thread
                        // before reaching the outer subscriber.
                        NorranexApiClient.getInstance().execute(previewReportRequest)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnDispose { progressDialog.dismiss() }
                    .subscribe(
                        { response ->
                            progressDialog.dismiss()

                            // An empty report URL opens nothing; the dialog has already been
                            // dismissed.
                            val pdfUrl = response.response.report.reportUrl

                            if (pdfUrl.isNotEmpty()) {
                                val pdfIntent = PDFViewActivity.intentFor(context!!, pdfUrl, "")
                                activity!!.startActivity(pdfIntent)
                            }
                        },
                        { error ->
                            progressDialog.dismiss()
                            Toast.makeText(context, error.message, Toast.LENGTH_LONG).show()
                        }
                    )
            )
        }
    }

    /**
     * A new Gson is built on each call because the type adapter factory is tied to the given form.
     */
    private fun formValueToString(sFormValue: SFormValue, form: UniversalForm): String {
        val typeAdapterFactory: TypeAdapterFactory =
            SValueToJsonFactory(form)
        val gson = GsonBuilder()
            .registerTypeAdapterFactory(typeAdapterFactory)
            .create()
        return gson.toJson(sFormValue)
    }

    /**
     * Fixed standard ids 101 to 106 share group 100; custom items use group 1000 and generated ids
     * seeded at 1001; the string key stores the presenter state in the saved bundle.
     */
    companion object {
        private const val FRAGMENT_MENU_GROUP = 100
        private const val SUBMIT_MENU_ITEM = 101
        private const val CLEAR_MENU_ITEM = 102
        private const val SAVE_MENU_ITEM = 103
        private const val RESET_MENU_ITEM = 104
        private const val PREVIEW_REPORT_MENU_ITEM = 105
        private const val SAVE_DRAFT_MENU_ITEM = 106
        private const val CUSTOM_MENU_GROUP = 1000
        private const val MIN_CUSTOM_MENU_ITEM_ID = 1001
        private const val MAIN_FORM_PRESENTER_SAVE_STATE_KEY = "mainSaveState"
    }
}
