/*
 * Builds one scrolling form screen from a configured control's pages and keeps the form's value
 * object in step with a view controller for each field. onViewCreated resolves the control from
 * the app config, creates the formulas manager, lays out sections and fields, then restores the
 * saved section and scroll state once layout has run. Edits come in through onValueChanged and go
 * to the formulas manager. Its recalculation callbacks push values, visibility and enablement back
 * to the controllers kept in the views map by control id. Submission runs recalculate-on-submit, a
 * registration check, validation, an optional OAuth check, subscription checks and then a
 * Submitter. The follow-up action after submit (close, reset or clear) comes from the form config,
 * and subclasses supply the menu items, speed-dial items and submitter factory.
 */
package com.solrafen.norranex.presentation.forms.linear

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.annotation.IdRes
import androidx.core.widget.NestedScrollView

import com.google.common.collect.FluentIterable
import com.google.gson.GsonBuilder
import com.leinardi.android.speeddial.SpeedDialActionItem
import com.leinardi.android.speeddial.SpeedDialView
import com.norranex.forms.R
import com.solrafen.norranex.NorranexApplication
import com.solrafen.norranex.application.BusMessages
import com.solrafen.norranex.application.NorranexFormsUserCredentialsProvider
import com.solrafen.norranex.application.activityresultbus.ActivityResultBus
import com.solrafen.norranex.common.GlobalApplication
import com.solrafen.norranex.common.LocalizedString
import com.solrafen.norranex.config.ConfigUtils
import com.solrafen.norranex.config.FormAction
import com.solrafen.norranex.config.UserLoginInfo
import com.solrafen.norranex.config.controls.AbstractItemsSetInput
import com.solrafen.norranex.config.controls.AdvancedLabel
import com.solrafen.norranex.config.controls.CalculatedField
import com.solrafen.norranex.config.controls.ContainerControl
import com.solrafen.norranex.config.controls.Control
import com.solrafen.norranex.config.controls.FormInput
import com.solrafen.norranex.config.controls.LoginControl
import com.solrafen.norranex.config.controls.PaymentControl
import com.solrafen.norranex.config.controls.PdfFormControl
import com.solrafen.norranex.config.controls.RadioInput
import com.solrafen.norranex.config.controls.NorranexPage
import com.solrafen.norranex.config.controls.UniversalForm
import com.solrafen.norranex.config.database.orm.FormSubmitTaskRecord
import com.solrafen.norranex.config.iap.PurchaseConfig
import com.solrafen.norranex.config.iap.PurchaseHelper
import com.solrafen.norranex.config.values.SCanBeSearched
import com.solrafen.norranex.config.values.SFormValue
import com.solrafen.norranex.config.values.SLocationValue
import com.solrafen.norranex.config.values.SValue
import com.solrafen.norranex.config.values.mapper.SValueAdapter
import com.solrafen.norranex.datalayer.local.NorranexFormsDb
import com.solrafen.norranex.formulas.ControlValueFormulasManager
import com.solrafen.norranex.formulas.ResultHandler
import com.solrafen.norranex.groupcontrol.FormDividerType
import com.solrafen.norranex.groupcontrol.GObservable
import com.solrafen.norranex.groupcontrol.controllers.ImageController
import com.solrafen.norranex.groupcontrol.controllers.SectionBreakController
import com.solrafen.norranex.groupcontrol.theme.ColorSchema
import com.solrafen.norranex.groupcontrol.theme.FieldSeparation
import com.solrafen.norranex.groupcontrol.theme.GcSettings
import com.solrafen.norranex.groupcontrol.theme.getGroupControlSettings
import com.solrafen.norranex.groupcontrol.theme.GcTheme
import com.solrafen.norranex.groupcontrol.theme.GcThemeProvider
import com.solrafen.norranex.groupcontrol.ui.BaseController
import com.solrafen.norranex.groupcontrol.ui.ControlByFrameComparatorAsc
import com.solrafen.norranex.groupcontrol.ui.ControllerFactory
import com.solrafen.norranex.groupcontrol.ui.FieldConfiguration
import com.solrafen.norranex.groupcontrol.ui.MultiScreenGroupControl
import com.solrafen.norranex.groupcontrol.ui.ScreenResult
import com.solrafen.norranex.groupcontrol.ui.SectionController
import com.solrafen.norranex.groupcontrol.ui.ViewController
import com.solrafen.norranex.interfaces.AsyncHandler
import com.solrafen.norranex.interfaces.HasInputHistory
import com.solrafen.norranex.interfaces.HasSerializableState
import com.solrafen.norranex.interfaces.SViewListener
import com.solrafen.norranex.interfaces.ServerFilteredControl
import com.solrafen.norranex.json.factories.SValueToJsonFactory
import com.solrafen.norranex.navigation.NavigationAction
import com.solrafen.norranex.network.NewNorranexRequestor
import com.solrafen.norranex.network.OAuthHelper
import com.solrafen.norranex.preferences.AppPrefs
import com.solrafen.norranex.presentation.authentication.AuthenticationActivity
import com.solrafen.norranex.presentation.forms.AppExitBehaviour
import com.solrafen.norranex.presentation.forms.BaseFormsActivity
import com.solrafen.norranex.presentation.forms.CanBeExitApp
import com.solrafen.norranex.presentation.forms.FormExitBehaviour
import com.solrafen.norranex.presentation.forms.FormForDraftsReportActivity
import com.solrafen.norranex.presentation.forms.FormForReportActivity
import com.solrafen.norranex.presentation.forms.HasFormValue
import com.solrafen.norranex.presentation.forms.HasSubmitListener
import com.solrafen.norranex.presentation.forms.ScreenPresenter
import com.solrafen.norranex.presentation.recognition.SubmitListener
import com.solrafen.norranex.presentation.util.setVisbility
import com.solrafen.norranex.submit.Submitter
import com.solrafen.norranex.submit.SubmitterFactory
import com.solrafen.norranex.submit.tasks.SendToPaymentTask
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.Executor
import com.solrafen.norranex.ui.validation.FormValidator
import com.solrafen.norranex.ui.validation.ValidationResult
import com.solrafen.norranex.ui.view.DataPreloadManager
import com.solrafen.norranex.ui.view.PDFForms.PdfViewer
import com.solrafen.norranex.ui.view.SBundle
import com.solrafen.norranex.ui.view.SCanBeCleared
import com.solrafen.norranex.ui.view.WaitActivityResult
import com.solrafen.norranex.ui.view.form.FormPresenterBase
import com.solrafen.norranex.ui.view.form.FormValueDatabaseInteractor
import com.solrafen.norranex.utils.InputHistoryManager
import com.solrafen.norranex.utils.LocationUtils
import com.solrafen.norranex.utils.SubmitUtils
import com.solrafen.norranex.utils.Utils

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.Serializable
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.LinkedHashSet

import org.apache.commons.lang3.StringUtils
import org.greenrobot.eventbus.EventBus

import timber.log.Timber

/**
 * Implements all six formula-result listener interfaces so the presenter can pass itself for every
 * slot of setListeners. It also receives field edits through SViewListener and speed-dial taps
 * through OnActionSelectedListener.
 */
abstract class NorranexFormPresenterBase : ScreenPresenter, HasSerializableState,
    ResultHandler.OnDefaultValueRecalculatedListener,
    ResultHandler.OnItemListValueRecalculatedListener,
    ResultHandler.OnValueRecalculatedListener,
    ResultHandler.OnEnableRecalculatedListener,
    ResultHandler.OnShowRecalculatedListener,
    ResultHandler.OnShowListRecalculatedListener, SViewListener,
    SpeedDialView.OnActionSelectedListener, CanBeExitApp, HasFormValue, HasSubmitListener {

    /**
     * Orders controls by their frame before getSectionGroups groups them, so fields appear in
     * frame order within each group.
     */
    private val comparatorAsc = ControlByFrameComparatorAsc()

    /**
     * Controllers keyed by control id and filled by addField. Reset, clear, activity-result
     * delivery and every recalculation callback look controllers up here, so a controller missing
     * from this map never receives updates.
     */
    private var views = HashMap<String, ViewController>()
    var context: Context? = null
    protected var arguments: Bundle? = null
    private var activity: Activity? = null
    private var rootView: View? = null
    /**
     * Set in onDestroy and read when a submission finishes, so the follow-up action does not run
     * after the screen is destroyed.
     */
    private var isDestroyed = false
    private var controlId: String? = null
    private var title: String? = null
    override fun getTitle(): String? = title
    private var formId: Long? = null
    private var formValueDatabaseInteractor: FormValueDatabaseInteractor? = null
    var formControl: Control? = null
    private var submitter: Submitter? = null
    private var transitionClass: Serializable? = null
    private var submitterFactory: SubmitterFactory? = null
    private var needLoginListener: FormPresenterBase.NeedLoginListener? = null
    /**
     * Value tree for the whole form. It is taken from the app form manager when that already holds
     * an SFormValue, otherwise a new one is created for the control id.
     */
    override var formValue: SFormValue? = null

    private var formulasManager: ControlValueFormulasManager? = null
    /**
     * Lowered while reset or clear rebuilds values and raised again once they finish.
     */
    private var needRecalculate: Boolean = false
    /**
     * Ids of calculated fields flagged to recalculate on submit, collected once after the form is
     * built. The linked set keeps config order and drops duplicate ids.
     */
    private var recalculateOnSubmitControlIds: MutableSet<String> = LinkedHashSet()

    /**
     * Set by any field edit and cleared after reset, clear, submit or draft save. Back navigation
     * and app exit only offer the save prompt while this is true.
     */
    private var hasUserInput = false
    /**
     * True from onSubmissionStarted until the submission finishes or fails. A second submit whose
     * recalculation callback arrives in that window is dropped.
     */
    private var formSubmissionInProgress = false

    /**
     * Filled by the cycle-detection listener while the formulas manager is being constructed. A
     * non-null formula makes onViewCreated show an alert instead of building the form.
     */
    private var cyclicFormula: String? = null
    private var cyclicControl: Control? = null

    /**
     * Bound to the main looper so runnables posted by postToHandler run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Applied by reset right after the form values are cleared, before default values are created,
     * so they take precedence over defaults.
     */
    private var formLevelAutoFillValues: MutableList<SValue> = ArrayList()

    private var db: NorranexFormsDb? = null

    private var controllerFactory: ControllerFactory? = null
    private var groupControlSettings: GcSettings? = null
    private var gcTheme: GcTheme? = null
    private var nestedScrollView: NestedScrollView? = null
    /**
     * Saved screen state taken from loadState and applied only after the view has been laid out.
     */
    private var state: FormState? = null

    /**
     * Starts as true and is overwritten only when launch arguments are present. While true,
     * save-draft and submit first copy the form through the host activity.
     */
    var isPreview = true
    /**
     * Holds the copy and preview-report subscriptions. It is cleared in onDestroy, and each
     * chain's doOnDispose then dismisses its progress dialog.
     */
    private val compositeDisposable = CompositeDisposable()

    private var formContentLayout: LinearLayout? = null
    /**
     * One controller per page, created only when the form has more than one page. Their index
     * order matches the page items that getState writes and applyState reads.
     */
    private val sectionControllers: MutableList<SectionController> = ArrayList()

    override var submitListener: SubmitListener? = null

    private var progressBar: ProgressBar? = null

    private var speedDialView: SpeedDialView? = null

    /**
     * Menu entry supplied by a subclass through getMenuItems and turned into an options menu item
     * by fillMenuItems.
     */
    data class CustomMenuItem(
        @IdRes val itemId: Int,
        val text: String,
        val icon: Drawable? = null
    )

    /**
     * Restores the configured starting state. It clears values, re-adds form-level autofill
     * values, creates values for controls still without one, hands them to the controllers, then
     * re-enables formulas and recalculates everything.
     */
    fun reset(hideKeyboard: Boolean) {
        Timber.d("reset")
        if (hideKeyboard) {
            keyboardHide()
        }
        needRecalculate = false
        /**
         * Formulas stay switched off while values are replaced and are switched back on just
         * before the full recalculation.
         */
        formulasManager?.enabled = false


        clearFilters()
        clearServerFilteredControls()

        /**
         * Clearing comes first and autofill values are added before createControlValues runs.
         * Because that method skips ids that already have a value, autofill values are not
         * overwritten by fresh defaults.
         */
        formValue?.clearValues()
        //form level autofill
        formValue?.addControlValues(formLevelAutoFillValues)


        //default expressions
        val controlValues = createControlValues()
        formValue?.addControlValues(controlValues)

        /**
         * Hands the rebuilt form value to DataPreloadManager before any controller receives its
         * value.
         */
        DataPreloadManager.updateValue(formValue)

        for (viewController in views.entries) {

            // PdfViewer controllers are skipped and keep whatever value they already show.
            if (viewController.value !is PdfViewer) {
                //here value controls recreated
                val value = formValue?.getValueByControlId(viewController.value.controlId)

                if (value != null) {
                    // The parent link is set before the value reaches the controller, so the
                    // controller sees a value attached to this form.
                    value.parentValue = formValue
                    viewController.value.setValue(value)
                }

            }
        }

        formulasManager?.enabled = true
        /**
         * Listeners are registered again on every reset, so the results of the following
         * recalculateAll reach this presenter's callbacks.
         */
        formulasManager?.setListeners(
            this,
            this,
            this,
            this,
            this, this
        )
        needRecalculate = true
        formulasManager?.recalculateAll()

        /**
         * Input history is reloaded after values are replaced, so history-enabled fields offer
         * their suggestions again.
         */
        loadInputHistory()

        hasUserInput = false
    }

    /**
     * Empties the form instead of restoring defaults. It always hides the keyboard, keeps formulas
     * enabled, applies no autofill values and gives every controller a fresh non-default value
     * before recalculating.
     */
    fun formClear(shouldShowDialog: Boolean) {
        needRecalculate = false

        Timber.d("Clear form")

        keyboardHide()

        // Fresh values come from the value factory, one for each controller in views.
        createEmptyValues(allFormInputs)

        clearFilters()
        clearServerFilteredControls()

        // Unlike reset, PdfViewer controllers are not skipped here and receive a value too.
        for (viewController in views.entries) {
            //here value controls recreated
            val value = formValue?.getValueByControlId(viewController.value.controlId)

            if (value != null) {
                value.parentValue = formValue
                viewController.value.setValue(value)
            }
        }

        formulasManager?.setListeners(
            this,
            this,
            this,
            this,
            this, this
        )
        formulasManager?.recalculateAll()
        needRecalculate = true
        loadInputHistory()

        hasUserInput = false
    }

    /**
     * Hides the soft keyboard for the window of the root view. This relies on context still being
     * set, which onDestroy undoes.
     */
    protected fun keyboardHide() {
        val imm = context?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(rootView?.windowToken, 0)
    }

    /**
     * Finds every control implementing ServerFilteredControl, including those nested in
     * containers. Only the controllers that also support SCanBeCleared are cleared.
     */
    private fun clearServerFilteredControls() {
        val controls = FluentIterable
            .from<Control>(allControls)
            .filter(ServerFilteredControl::class.java)

        for (control in controls) {
            val id = (control as Control).controlId
            val controller = views[id]
            //Clears if supports SCanBeCleared
            if (controller != null && controller is SCanBeCleared) {
                controller.clear()
            }
        }
    }

    /**
     * Removes the data-source search filters from every searchable value in the form, so filtered
     * lists start unfiltered again.
     */
    private fun clearFilters() {
        formValue?.values?.let { values ->
            for (value in values) {
                if (value is SCanBeSearched) {
                    value.clearDsSearchFilters()
                }
            }
        }
    }


    /**
     * Flattens every page of the form into one list. formControl and its pages must be non-null at
     * the time of the call.
     */
    private val allControls: MutableList<Control>
        get() {
            val allPages = formControl!!.pages

            return getAllControls(allPages!!)
        }

    /**
     * Depth-first walk in which a container is added before its nested controls. For example, a
     * page [A, container C holding a page [B]] yields [A, C, B].
     */
    private fun getAllControls(pages: List<NorranexPage>): MutableList<Control> {
        val result = ArrayList<Control>()
        for (page in pages) {
            for (control in page.controls) {
                val isContainer = control is ContainerControl
                result.add(control)

                if (isContainer) {
                    val subPages = (control as ContainerControl).pages
                    val subResult = getAllControls(subPages!!)

                    result.addAll(subResult)
                }
            }
        }
        return result
    }


    private val allFormInputs: List<FormInput>
        get() {
            val allPages = formControl!!.pages

            return getAllFormInputs(allPages!!)
        }

    /**
     * Unlike getAllControls, containers themselves are left out and only FormInputs are kept. For
     * example, [input A, container C holding input B, label L] yields [A, B].
     */
    private fun getAllFormInputs(pages: List<NorranexPage>): List<FormInput> {
        val result = ArrayList<FormInput>()
        for (page in pages) {
            for (control in page.controls) {
                val isContainer = control is ContainerControl

                if (isContainer) {
                    val subPages = (control as ContainerControl).pages
                    val subResult = getAllFormInputs(subPages!!)

                    result.addAll(subResult)
                    continue
                }

                if (control is FormInput) {
                    result.add(control)
                }
            }
        }
        return result
    }

    /**
     * Builds a fresh value for each controller in views, marks it as non-default and adds it to
     * the form value.
     */
    private fun createEmptyValues(inputs: List<FormInput>) {
        views.entries.forEach {
            val v = NorranexFormsValueFactory.create(it.value)
            if (v != null) {
                v.isDefault = false
                formValue?.addControlValue(v)
            }
        }
    }

    /**
     * A result status of 0 means the form is valid. formSubmit and showValidationError both branch
     * on that value.
     */
    protected fun formValidate(): ValidationResult {
        val validator = FormValidator()
        return validator.validateForm(allFormInputs, formValue)
    }

    /**
     * Creates values only for controllers whose control id has no value yet. Controllers for which
     * the factory returns null get nothing.
     */
    private fun createControlValues(): List<SValue> {
        val result = ArrayList<SValue>()
        for (c in views.entries) {

            val value = formValue?.getValueByControlId(c.value.controlId)

            if (value != null) continue

            val v = NorranexFormsValueFactory.create(c.value)

            if (v != null) result.add(v)
        }

        return result
    }

    /**
     * Expands the sections whose saved page item was open and never collapses any. Saved entries
     * beyond the current section count are ignored, so three saved pages against two sections skip
     * the third.
     */
    private fun applyState() {
        val state = state
        if (state != null) {
            state.pages?.let { pages ->
                for (index in pages.withIndex()) {
                    if (index.index >= sectionControllers.size) continue

                    val sectionController = sectionControllers[index.index]
                    if (index.value.opened) {
                        sectionController.expand()
                    }
                }
            }

            // The scroll is posted so that it runs after the expanded sections have changed the
            // content height.
            nestedScrollView?.post {
                nestedScrollView?.scrollTo(0, state.scrollY)
            }
        }
    }

    /**
     * Only stores the arguments. All setup happens in onViewCreated, once the view exists.
     */
    override fun onCreate(arguments: Bundle?) {
        this.arguments = arguments
    }

    private fun navigateToControl(controlId: String) {
    }

    private fun saveAutofill(autofillPreloadTask: Executor) {
        autofillPreloadTask.execute()
    }

    /**
     * The inflated layout must contain nested_scroll_view and form_content_layout, and its root
     * must be a ViewGroup, because onViewCreated adds the progress bar to it.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_form_linear,
            container,
            false
        )
    }

    /**
     * Order matters here. Arguments and the control come first, then theme and factory, then the
     * formulas manager, whose construction detects cycles. The fields are built,
     * recalculate-on-submit ids are collected, a returned navigation result is applied to the
     * views map, and the saved state is restored last.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
        fragmentArguments: Bundle?
    ) {
        submitterFactory = getSubmitterFactory()
        transitionClass = fragmentArguments?.getSerializable("transition_class_key")

        val appBundle =
            fragmentArguments?.getBundle("launch_arguments")

        controlId = appBundle?.getString(CONTROL_ID)
        title = appBundle?.getString("title_key")
        // Bundle.getLong returns 0 when the key is absent, so a missing id reads as 0 rather than
        // null.
        formId = appBundle?.getLong("form_id_key")

        // Preview mode changes only when a launch bundle exists, otherwise it stays true.
        appBundle?.let {
            isPreview = it.getBoolean("is_preview_key")
        }

        context = view.context
        db = NorranexFormsDb.get(context!!.applicationContext)

        // The control is looked up in the app config by id. allControls dereferences it with a
        // non-null assertion a few steps later, so this lookup has to succeed.
        formControl =
            GlobalApplication.instance.appConfig?.getControlById(controlId)

        groupControlSettings = context!!.getGroupControlSettings()
        gcTheme = GcThemeProvider().getTheme(context!!, groupControlSettings!!)
        controllerFactory = ControllerFactory(context!!, gcTheme!!, groupControlSettings!!)

        nestedScrollView =
            view.findViewById<NestedScrollView>(R.id.nested_scroll_view)
        formContentLayout =
            view.findViewById<LinearLayout>(R.id.form_content_layout)

        rootView = view

        // Indeterminate spinner created in code, hidden at first and added centred over the root
        // view. setProgressIndicator toggles it during the OAuth check.
        progressBar = ProgressBar(view.context).apply {
            isIndeterminate = true
        }

        progressBar?.setVisibility(View.GONE)
        formValueDatabaseInteractor = FormValueDatabaseInteractor(context?.applicationContext)
        nestedScrollView?.apply {

            this.setBackgroundColor(gcTheme!!.primaryBackgroundColor)
            // In tile mode the scroll view is padded on all four sides by the tile separator size,
            // so the tiles do not touch the screen edges.
            if (FieldSeparation.TILE == groupControlSettings!!.fieldSeparation) {
                context.resources.getDimensionPixelSize(R.dimen.group_control_tile_separator).let {
                    setPadding(it, it, it, it)
                }
            }
        }
        val params =
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER

        (view as ViewGroup).addView(progressBar, params)

        val currentValue = GlobalApplication.instance.appFormManager.currentValue

        // Reuses the value held by the app form manager when it is an SFormValue, for example a
        // value already being edited. Otherwise a new value is created for this control id.
        formValue =
            if (currentValue !is SFormValue) SFormValue(formControl?.controlId) else currentValue

        val allControls = allControls

        // The cycle listener writes cyclicFormula and cyclicControl during construction, and they
        // are checked right after listeners are registered.
        formulasManager =
            ControlValueFormulasManager(allControls, formValue,
                ControlValueFormulasManager.CycleDetectionListener { formula, control ->
                    cyclicFormula = formula
                    cyclicControl = control
                }).apply {
                this.enabled = true
            }
        formulasManager?.setListeners(
            this,
            this,
            this,
            this,
            this, this
        )

        if (cyclicFormula != null) {
            showCyclicDependencyAlert()
        } else {

            formControl?.pages?.let {
                buildForm(it)
            }

            // The first full recalculation runs only after the fields exist, so its results can
            // reach controllers in views.
            formulasManager?.recalculateAll(false, false) {
            }
        }

        collectRecalculateOnSubmitControls()

        // The autofill count is loaded only for a UniversalForm whose controlTypeConfig is exactly
        // "UniversalFormTab".
        if (formControl is UniversalForm && "UniversalFormTab" == (formControl as UniversalForm).controlTypeConfig) {
            loadAutofillCount()
        }

        // Runs after buildForm because a returned result is delivered through the views map.
        assignResult(fragmentArguments)

        // The content layout takes focus ahead of its children, so no field is focused when the
        // screen opens.
        this.formContentLayout?.let { setFocus(it) }

        nestedScrollView?.post {
            applyState()
        }
    }

    /**
     * Compares exact classes, so a subclass of controlClass does not count as a match.
     */
    private fun <T> contains(controls: List<Control>, controlClass: Class<T>): Boolean {
        for (control in controls) {
            if (control.javaClass == controlClass) {
                return true
            }
        }
        return false
    }

    /**
     * Chooses how a group becomes fields. A lone AdvancedLabel becomes a label-only field.
     * Otherwise the first AdvancedLabel, or a new blank one, is the parent. Groups of one or two
     * controls, or any group containing a RadioInput, become a single field. Larger groups become
     * a parent field plus one field per other control, titled with that control's name. For
     * example, [label L, text T1, text T2] gives fields L, T1 and T2.
     */
    private fun processGroup(
        sectionController: SectionController?,
        groupId: String,
        controls: List<Control>
    ) {
        if (controls.size == 1 && controls[0] is AdvancedLabel) {
            addField(controls[0] as AdvancedLabel, ArrayList(), sectionController, groupId)
        } else {
            var parent = AdvancedLabel()
            parent.text = ""
            for (control in controls) {
                if (control is AdvancedLabel) {
                    parent = control
                    break
                }
            }

            // Kotlin binds && tighter than ||, so this reads as size 1, or size 2, or (size at
            // least 2 and a RadioInput is present).
            if (controls.size == 1
                || controls.size == 2
                || controls.size >= 2 && contains(controls, RadioInput::class.java)
            ) {
                addField(parent, controls, sectionController, groupId)
            } else if (controls.size > 2) {
                addField(parent, ArrayList(), sectionController, groupId)

                for (control in controls) {
                    if (control != parent) {
                        val field = AdvancedLabel()
                        field.text = control.name
                        addField(field, mutableListOf(control), sectionController, groupId)
                    }
                }
            }
        }
    }

    private fun addField(
        parent: AdvancedLabel,
        controls: List<Control>,
        sectionController: SectionController?,
        groupId: String
    ) {
        // Bundles the group id, parent label and controls, and the controller factory turns them
        // into one field.
        val holder = FieldConfiguration(groupId, parent, controls)
        val viewController = getViewController(holder)

        if (viewController != null) {
            // An existing value, for example one restored from the app form manager, is reused.
            // Only when none exists is a new value created and added to the form value.
            var value = formValue?.getValueByControlId(viewController.controlId)
            if (value == null) {
                value = NorranexFormsValueFactory.create(viewController)

                if (value != null) {
                    viewController.setValue(value)
                    formValue?.addControlValue(value)
                }
            } else {
                viewController.setValue(value)
            }

            // Only GObservable controllers report edits back through onValueChanged.
            if (viewController is GObservable) {
                viewController.setSViewListener(this)
            }

            if (sectionController != null) {
                sectionController.addView(viewController)
            } else {
                addView(viewController, groupControlSettings!!)
            }

            // Keyed by the controller's control id, so a later field with the same id replaces the
            // earlier entry.
            views[viewController.controlId] = viewController
        }
    }

    private fun getViewController(field: FieldConfiguration): ViewController? {
        return controllerFactory?.getViewController(field)
    }

    /**
     * Sections are created only when there is more than one page. With a single page, fields go
     * straight into the content layout through addView. Each section gets a new guid as its id.
     */
    private fun buildForm(controls: List<NorranexPage>) {
        // create an sections
        val needSection = !controls.isEmpty() && controls.size > 1

        if (!needSection) {
            // add little space between first (and only) element in name
            showVerticalDivider(FormDividerType.SPACE)
        }

        for (page in controls) {
            var controller: SectionController? = null
            if (needSection) {
                val sectionId = ConfigUtils.guid()
                controller = controllerFactory?.getSectionController(page.title, sectionId)

                // Adding sections in page order keeps indexes aligned with FormState.pages.
                sectionControllers.add(controller!!)
            }

            val sectionGroupMap = getSectionGroups(page.controls)
            for ((key, value) in sectionGroupMap) {
                processGroup(controller, key, value)
            }

            // A section's view is added to the content layout only after all of its fields have
            // been placed in it.
            controller?.view?.let { addSection(groupControlSettings!!, it) }
        }

        // Runs after every field has been added, so the last text field on the whole screen is the
        // one marked.
        setImeAction()
    }

    private fun setImeAction() {
        rootView?.let {
            findLastEditText(it as ViewGroup)
        }
    }

    /**
     * Walks children from last to first and descends into view groups. The first focusable
     * EditText found from the end gets the Done keyboard action, and returning true stops the
     * search.
     */
    private fun findLastEditText(viewGroup: ViewGroup): Boolean {
        for (i in viewGroup.childCount - 1 downTo 0) {

            val child = viewGroup.getChildAt(i)
            if (child is ViewGroup && findLastEditText(child)) {
                return true
            } else if (child is EditText && child.isFocusable) {
                child.imeOptions = EditorInfo.IME_ACTION_DONE
                return true
            }
        }
        return false
    }

    /**
     * Sorts a copy of the controls by frame and groups them by ctrlGroupId in order of first
     * appearance. Controls with a null group id are dropped from the layout. The cast holds
     * because LinkedHashMap extends HashMap, and it keeps the insertion order.
     */
    private fun getSectionGroups(controls: List<Control>): HashMap<String, List<Control>> {
        val clonedControls = ArrayList(controls)

        Collections.sort(clonedControls, comparatorAsc)

        val sectionGroupsMap = LinkedHashMap<String, MutableList<Control>>()

        for (control in clonedControls) {
            val groupId = control.ctrlGroupId
            if (groupId != null) {
                val groups = sectionGroupsMap.getOrPut(groupId) {
                    ArrayList<Control>()
                }
                groups.add(control)
            }
        }

        return sectionGroupsMap as HashMap<String, List<Control>>
    }

    /**
     * Delivers results finished while this screen was paused.
     */
    override fun onResume() {
        sendActivityResults()
    }

    private fun sendActivityResults() {
        applyActivityResults(getActivityResults())
    }

    /**
     * Results are read and then cleared, so each one is delivered at most once. A result whose
     * control has no WaitActivityResult controller here is lost.
     */
    private fun getActivityResults(): Collection<SBundle> {
        val resultsMap = ActivityResultBus.getInstance().finishedResults
        ActivityResultBus.getInstance().clearFinishedResults()
        return resultsMap.values
    }

    private fun applyActivityResults(results: Collection<SBundle>) {
        Timber.d("logging sendActivityResults()")
        for (result in results) {
            val controller = views[result.controlId]
            if (controller != null && controller is WaitActivityResult) {
                controller.onActivityResult(result)
            }
        }
    }


    /**
     * Handles a return from a multi-screen flow. It needs a "result_arguments" bundle holding
     * "returned_start_arguments" with the control id, plus an "action_from" entry, and returns
     * early if either is missing.
     */
    private fun assignResult(fragmentArguments: Bundle?) {
        fragmentArguments?.let { args ->
            val navArguments = args.getBundle("result_arguments")

            if (navArguments != null) {
                val returnedArguments = navArguments.getBundle("returned_start_arguments")

                val controlId = returnedArguments?.getString(CONTROL_ID) ?: return

                val actionFrom = args.getSerializable("action_from") ?: return

                val controller = views[controlId]

                // Only MultiScreenGroupControl controllers take the result, and calculations
                // depending on that control are recalculated afterwards.
                if (controller is MultiScreenGroupControl) {
                    controller.onResult(ScreenResult(actionFrom as NavigationAction, navArguments))
                    formulasManager?.recalculateDependentCalc(mutableSetOf(controlId))
                }
            }
        }
    }

    /**
     * Returns the form itself when it is a UniversalForm, or the PDF control's form for a PDF form
     * control, and null otherwise.
     */
    private fun getUniversalForm(): UniversalForm? {
        var form: UniversalForm? = null
        if (formControl is UniversalForm) {
            form = formControl as UniversalForm
        } else if (PdfFormControl.isPdfFormControl(formControl)) {
            form = PdfFormControl.getPdfControl(formControl)
        }
        return form
    }

    /**
     * Closing is the default only when the control is an AbstractItemsSetInput. For UniversalForm
     * and PDF forms, the configured actionAfterSubmit chooses exactly one of close, reset or
     * clear, and any other setting leaves the form as it is.
     */
    private fun doAfterFormSubmit() {
        hasUserInput = false

        saveInputHistory()

        val hasOptions = formControl is AbstractItemsSetInput
        var shouldClear = false
        var shouldReset = false
        var shouldClose = hasOptions //by default close

        if (formControl is UniversalForm || PdfFormControl.isPdfFormControl(formControl)) {
            val form =
                if (formControl is UniversalForm) formControl as UniversalForm else PdfFormControl.getPdfControl(
                    formControl
                )
            shouldClear = form.actionAfterSubmit == UniversalForm.ActionAfterSubmit.CLEAR
            shouldReset = form.actionAfterSubmit == UniversalForm.ActionAfterSubmit.RESET
            shouldClose = form.actionAfterSubmit == UniversalForm.ActionAfterSubmit.CLOSE
        }

        if (shouldClose) {
            saveAndBack()
        } else if (shouldReset) {
            reset(false)
        } else if (shouldClear) {
            formClear(false)
        }
    }

    private fun showListAutofill() {
    }


    /**
     * True only while offline, and only for a UniversalForm with a submitLogin or submitSignUp
     * action.
     */
    private fun isLoginOrSignUpAction(controlFrom: Control): Boolean {
        return !Utils.isConnected() && controlFrom is UniversalForm && controlFrom.actions.any { it.actionType == "submitLogin" || it.actionType == "submitSignUp" }
    }

    /**
     * Recalculates the fields marked for recalculation on submit,
     * validates the form and starts the submission.
     */
    private fun formSubmit(actions: List<FormAction>) {
        keyboardHide()

        // The submission steps run as the completion of recalculateOnSubmit, which may call back
        // after the recalculation finishes.
        recalculateOnSubmit(
            Runnable {
                Timber.d("Recalculate on submit finished")

                if (formSubmissionInProgress) {
                    return@Runnable
                }

                // Registration is required when the control is not a login control, the purchase
                // config enforces registration, a subscription is purchased and the user is
                // EMPTY_USER. In that case the login listener is told and nothing is submitted.
                var needRegister = false
                val config = GlobalApplication.instance.appConfig!!
                val purchaseConfig = config.purchaseConfig as PurchaseConfig?
                if (formControl !is LoginControl
                    && purchaseConfig != null
                    && purchaseConfig.isEnforceRegistration
                    && PurchaseHelper.isSubscriptionPurchased()
                    && NorranexApplication.getInstance().userInfo == UserLoginInfo.EMPTY_USER
                ) {
                    needRegister = true
                }

                if (needRegister) {
                    needLoginListener?.needLogin()
                    return@Runnable
                }

                //validate mandatory fields
                val validationResult = formValidate()

                if (validationResult.status == 0) {

                    // Offline login or sign-up shows the no-internet dialog instead of trying to
                    // submit.
                    if (isLoginOrSignUpAction(formControl!!)) {
                        showNoInternetDialog()
                    } else {
                        val datasourceId = OAuthHelper.getOAuthDatasourceId(formControl)

                        // The OAuth check runs only when the form has an OAuth data source and the
                        // device is online. A verified token submits, while a failed or unverified
                        // check starts OAuth, which submits on success. Offline forms with a data
                        // source go straight to startSubmit.
                        if (datasourceId != null && Utils.isConnected()) {
                            setProgressIndicator(true)
                            NewNorranexRequestor.getSharedInstance()
                                .verifyOAuth(
                                    datasourceId,
                                    object : AsyncHandler<Boolean> {
                                        override fun onSuccess(result: Boolean) {
                                            setProgressIndicator(false)
                                            if (result) {
                                                startSubmit(actions)
                                            } else {
                                                startOAuth(datasourceId, actions)
                                            }
                                        }

                                        override fun onError(e: Exception) {
                                            setProgressIndicator(false)
                                            startOAuth(datasourceId, actions)
                                        }
                                    }
                                )
                        } else {
                            startSubmit(actions)
                        }
                    }
                } else {
                    showValidationError(validationResult)
                }
            }
        )
    }


    /**
     * With more than one tab open it leaves the form, asking about saving only when the user typed
     * something, and returns false. With one tab or fewer it does nothing and returns true.
     */
    override fun onBackPressed(): Boolean {
        keyboardHide()
        return if (GlobalApplication.instance.appFormManager.currentTabSize > 1) {
            if (hasUserInput) {
                saveAndBack()
            } else {
                goBack(false)
            }
            false
        } else {
            true
        }
    }

    /**
     * Records the scroll offset and each section's expanded flag in sectionControllers order,
     * which is the order applyState reads back.
     */
    override fun getState(): Serializable {
        val state = FormState()

        state.scrollY = nestedScrollView?.scrollY ?: 0

        val pageItems = sectionControllers.map {
            FormState.PageItem(it.isExpanded)
        }

        state.pages = pageItems

        return state
    }

    /**
     * Anything that is not a FormState becomes null, so nothing is restored.
     */
    override fun loadState(state: Serializable?) {
        this.state = state as? FormState
    }

    /**
     * With a result, the form value is passed back under "formResult". Without one, popForm
     * receives null.
     */
    private fun goBack(withResult: Boolean = true) {
        val parcelable =
            if (withResult) Bundle().apply { putSerializable("formResult", formValue) }
            else null

        GlobalApplication.instance.appFormManager.popForm(parcelable)
    }

    /**
     * Asks whether to keep the entered data, then leaves the form.
     */
    private fun saveAndBack() {
        // Filters and, for payment controls, stored user cards are cleared before the dialog
        // appears, whichever button the user then picks.
        keyboardHide()

        clearFilters()

        formControl.let {
            if (it is PaymentControl) {
                SendToPaymentTask.clearUserCards(it)
            }
        }

        showSaveDialog(object : FormExitBehaviour {
            override fun saveAndExit() {
                goBack()
            }

            override fun exit() {
                goBack(false)
            }
        })
    }

    /**
     * The Norranex trial check runs before the in-app check, so an expired trial raises the Norranex
     * subscription event even where in-app purchase would also apply. Controls that are neither
     * UniversalForm nor PDF forms return at the elvis below without submitting or reporting
     * anything.
     */
    fun startSubmit(actions: List<FormAction>) {
        if (needNorranexSubscription(formControl!!)) {
            showSubscriptionDialog(true)
        } else if (needIAPSubscription(formControl!!)) {
            showSubscriptionDialog(false)
        } else {
            val universalForm = getUniversalForm()
                ?: return
            // The listener drives the shared progress UI through EventBus and guards against
            // overlapping submissions through formSubmissionInProgress.
            val listener = object : Submitter.SubmissionListener {

                override fun onSubmissionStarted() {
                    formSubmissionInProgress = true
                    var message = ""

                    // The progress event carries a message only when the form is configured to
                    // show messages.
                    if (universalForm.isShowMessages) {
                        message = getProgressMessage(universalForm)
                        EventBus.getDefault().post(BusMessages.ShowProgressBar(message))
                    } else {
                        EventBus.getDefault().post(BusMessages.ShowProgressBar())
                    }
                }

                override fun onSubmissionFinished() {
                    formSubmissionInProgress = false
                    // Success posts a sticky event carrying the form's control id, while the error
                    // path posts one without an id and skips the follow-up action.
                    EventBus.getDefault()
                        .postSticky(BusMessages.SubmitFinishedEvent(universalForm.controlId))
                    if (!isDestroyed) {
                        doAfterFormSubmit()
                    }
                }

                override fun onSubmissionError(throwable: Throwable) {
                    Timber.e(throwable)
                    formSubmissionInProgress = false
                    EventBus.getDefault().postSticky(BusMessages.SubmitFinishedEvent())
                }
            }

            // The user's report format choice comes first, and the submission runs in the callback
            // with the chosen type.
            FormPresenterBase.chooseReportFormat(context, universalForm, formValue) {
                runSubmit(
                    universalForm,
                    formValue,
                    listener,
                    actions,
                    it
                )
            }
        }
    }

    /**
     * Connectivity is checked again here, and when offline only the internet error dialog is
     * shown. The submitter is kept in a field, and if the factory returns null nothing is
     * submitted.
     */
    fun runSubmit(
        universalForm: UniversalForm, formValue: SFormValue?, listener: Submitter.SubmissionListener,
        actions: List<FormAction>?,
        reportType: FormSubmitTaskRecord.UserChosenReportType,
    ) {
        val isConnected = Utils.isConnected()
        if (!isConnected) {
            showInternetError()
            return
        }
        submitter = submitterFactory?.getSubmitter(
            context, universalForm, formValue, actions,
            reportType, isConnected
        )?.apply {
            setSubmissionListener(listener)
            submit()
        }
    }

    /**
     * Takes the submit actions for the current control from SubmitUtils.
     */
    fun formSubmit() {
        formSubmit(SubmitUtils.getFormAction(formControl))
    }

    /**
     * Non-UniversalForm controls and forms without a limit always count as having free submits.
     * Anonymous users and expired trials never do. Otherwise a stored per-form counter is checked
     * and increased on each successful check: with a limit of 3, stored counts 0, 1 and 2 return
     * true and become 1, 2 and 3, and at 3 it returns false.
     */
    private fun hasFreeSubmits(control: Control): Boolean {
        if (control is UniversalForm) {
            val universalForm = control as UniversalForm
            val freeSubmitsLimit = universalForm.freeSubmissionsLimit
            if (freeSubmitsLimit != null) {
                val userLoginInfo = NorranexApplication.getInstance().userInfo
                if (userLoginInfo!!.isAnonymous || PurchaseHelper.isTrialEnabledAndExpired()) {
                    return false
                } else {
                    val controlId = universalForm.controlId

                    val appModule = NorranexApplication.getInstance().appModule
                    if (appModule != null) {
                        val appPrefs: AppPrefs = appModule.appPrefsProvider.appPrefs
                        val submissionsCount = appPrefs.getFormSubmissionCount(controlId)
                        if (submissionsCount < freeSubmitsLimit) {
                            appPrefs.setFormSubmissionCount(controlId, submissionsCount + 1)
                            return true
                        }
                    }
                    return false
                }
            }
        }
        return true
    }

    /**
     * For a default payment form, the localized payment message is used, with its fallback text.
     * Other forms use their submitStartedMessage. A blank result falls back to the localized
     * "waitForSubmit" string, and the final non-null assertion relies on that lookup returning a
     * value.
     */
    fun getProgressMessage(universalForm: UniversalForm): String {
        var message: String?
        message = if (universalForm is PaymentControl) {
            if (universalForm.isDefaultForm) {
                val messageKey = "paymentProcessingMessage"
                val defaultValue = "Payment processing..."
                Utils.getLocalString(messageKey, defaultValue)
            } else {
                universalForm.submitStartedMessage
            }
        } else {
            universalForm.submitStartedMessage
        }

        if (!StringUtils.isNotBlank(message)) {
            message = Utils.getLocalString("waitForSubmit")
        }
        return message!!
    }

    /**
     * With a message, a dialog is shown and navigation to the failed control runs when OK is
     * tapped. Without one, navigation is posted to the main handler. A valid result, status 0,
     * does nothing.
     */
    protected fun showValidationError(validationResult: ValidationResult) {
        if (validationResult.status != 0) {
            val navigateTo = Runnable {
                // navigate to controlId

                if (StringUtils.isNotEmpty(validationResult.controlId)) {
                    navigateToControl(validationResult.controlId)
                }
            }

            if (validationResult.message != null) {
                showValidationDialog(
                    validationResult.message,
                    object : DialogListener {
                        override fun onClick() {
                            navigateTo.run()
                        }
                    }
                )
            } else {
                postToHandler(navigateTo)
            }
        }
    }

    private fun postToHandler(runnable: Runnable) {
        handler.post(runnable)
    }

    private fun loadAutofillCount() {
    }

    /**
     * Fills suggestions only for controllers that support input history and have it enabled.
     */
    private fun loadInputHistory() {
        for (viewEntry in views.entries) {
            val viewController = viewEntry.value
            if (viewController is HasInputHistory) {
                if (viewController.isHistoryEnabled) {
                    InputHistoryManager.setInputHistory(viewEntry.value.controlId, viewController)
                }
            }
        }
    }

    /**
     * For every input flagged to save history, a non-empty value is serialized with SValueAdapter
     * and added to that control's history. Each flagged input must have a value in the form value,
     * because of the non-null assertion.
     */
    private fun saveInputHistory() {
        for (input in allFormInputs) {
            if (input.isSaveInputHistory) {
                val saveValue = formValue?.getValueByControlId(
                    input.controlId
                )
                if (!saveValue!!.isEmpty) {
                    val valueString =
                        SValueAdapter.toString(saveValue)
                    InputHistoryManager.addToHistory(input.controlId, valueString)
                }
            }
        }
    }

    /**
     * Marks the form as edited, stores the new value in the form value and recalculates the
     * formulas that depend on it.
     */
    override fun onValueChanged(value: SValue) {
        hasUserInput = true

        formValue?.addControlValue(value)
        formulasManager?.recalculateDependentCalc(value)
    }


    /**
     * The menu must be non-null because fillMenuItems dereferences it.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        fillMenuItems(menu!!)
    }

    /**
     * Returns false for ids other than the three form actions, so other handlers can process them.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        var handle = true

        when (item.itemId) {
            MENU_ITEM_SUBMIT -> formSubmit()
            MENU_ITEM_CLEAR -> formClear(true)
            MENU_ITEM_RESET -> reset(true)

            else -> {
                handle = false
            }
        }
        return handle
    }

    /**
     * Removing the group first stops repeated menu creation from adding duplicates. The speed-dial
     * actions are rebuilt through the subclass's addFabItems before the subclass menu items are
     * added.
     */
    private fun fillMenuItems(menu: Menu) {
        menu.removeGroup(GROUP_APP_CONTROL)

        this.speedDialView?.let {
            it.clearActionItems()

            it.addFabItems()
        }

        getMenuItems()?.forEach { menuItem ->
            createMenuOption(menu, GROUP_APP_CONTROL, menuItem.itemId, menuItem.text, menuItem.icon)
        }
    }

    /**
     * A titled item is always shown with its text, while a blank title gives an icon-only item
     * that is always shown. Every item uses order 0.
     */
    private fun createMenuOption(
        menu: Menu,
        groupId: Int,
        menuItemId: Int,
        title: String?,
        icon: Drawable?
    ): MenuItem {
        val menuItem = menu.add(groupId, menuItemId, 0, title)

        if (StringUtils.isNotBlank(title)) {
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT or MenuItem.SHOW_AS_ACTION_ALWAYS)
            menuItem.title = title
        } else {
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }

        if (icon != null) {
            menuItem.icon = icon
        }
        return menuItem
    }

    /**
     * Toggles the overlay spinner added in onViewCreated.
     */
    fun setProgressIndicator(isVisible: Boolean) {
        progressBar?.setVisibility(if (isVisible) View.VISIBLE else View.GONE)
    }

    /**
     * Walks every control, including nested ones, and keeps the ids of calculated fields marked to
     * recalculate on submit.
     */
    private fun collectRecalculateOnSubmitControls() {
        recalculateOnSubmitControlIds =
            LinkedHashSet()

        for (control in allControls) {
            if (control is CalculatedField && control.isRecalculateOnSubmit) {
                recalculateOnSubmitControlIds.add(control.controlId)
            }
        }
    }

    /**
     * With ids to recalculate, the runnable runs from the manual recalculation's completion. With
     * none, it runs at once on the calling thread.
     */
    private fun recalculateOnSubmit(runnable: Runnable?) {
        if (!recalculateOnSubmitControlIds.isEmpty()) {
            Timber.v("Recalculate on submit started")

            formulasManager?.recalculateCalcManual(recalculateOnSubmitControlIds) {
                runnable?.run()
            }
        } else {
            Timber.v("Recalculate on submit not started. Nothing to recalculate")
            runnable?.run()
        }
    }

    /**
     * Example of the message: "Cyclic dependency found in formula F", then "Control name: N,
     * control type: T" when a control is known, then "Formulas will not work on this page" on a
     * final line.
     */
    private fun showCyclicDependencyAlert() {
        val sb = StringBuilder()
        sb.append("Cyclic dependency found in formula ")
        sb.append(cyclicFormula)

        if (cyclicControl != null) {
            sb.append("\n")
            sb.append("Control name: ")
            sb.append(cyclicControl?.name)
            sb.append(",")
            sb.append(" control type: ")
            sb.append(cyclicControl?.javaClass?.simpleName)
        }

        sb.append("\n")
        sb.append("Formulas will not work on this page")

        showCyclicDependencyAlert(sb.toString())
    }

    private fun showCyclicDependencyAlert(message: String) {
        AlertDialog.Builder(context)
            .setTitle("Warning")
            .setMessage(message)
            .setPositiveButton("OK") { dialog, which -> }
            .create()
            .show()
    }


    fun copyFormThenSubmit() {
        // Only a LineralFormForTemplateActivity host can copy. The copied app's config is loaded,
        // and CopyFormThenSubmitSuccess continues on the main thread. With any other host the
        // dialog is closed at once and nothing else happens.
        var progressDialog = ProgressDialog.show(
            context,
            null,
            context!!.getString(R.string.form_copying)
        )

        var preferableActivity = activity as? LineralFormForTemplateActivity
        if (preferableActivity == null) progressDialog.dismiss()

        preferableActivity?.let {

            val single = it.copyForm()
            val response = single.flatMap {
                (activity as BaseFormsActivity).loadConfig(it.result?.appId?.toLong()!!)
            }

            // Work runs on the io scheduler and results arrive on the main thread. Errors close
            // the dialog and show a toast, and disposal in onDestroy also closes the dialog.
            compositeDisposable.add(response.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose { progressDialog.dismiss() }
                .subscribe(
                    CopyFormThenSubmitSuccess(progressDialog, this),
                    { error ->
                        progressDialog?.dismiss()

                        Toast.makeText(progressDialog.context, error.message, Toast.LENGTH_SHORT)
                            .show()
                    }
                ))
        }
    }

    /**
     * Stores the enabled flag on the value and passes the value to the controller again so it can
     * redraw. Without a value, nothing changes.
     */
    override fun enableRecalculated(controlId: String, isEnabled: Boolean) {
        val value = formValue?.getValueByControlId(controlId)
        if (value != null) {
            value.isEnabled = isEnabled

            var controller = views[controlId]

            controller?.let {
                it.setValue(value)
            }
        }
    }


    interface DialogListener {
        fun onClick()
    }

    /**
     * Marks the value as a default and then follows the same path as any recalculated value.
     */
    override fun defaultValueRecalculated(controlId: String, value: SValue?) {
        if (value != null) {
            value.isDefault = true

            valueRecalculated(controlId, value)
        }
    }

    override fun itemListValueRecalculated(
        controlId: String,
        itemId: String?,
        value: SValue?
    ) {
    }

    /**
     * The flag is stored on the value when one exists, and the view is shown or hidden for any
     * BaseController that has a view, even without a value.
     */
    override fun showRecalculated(controlId: String, isVisible: Boolean) {
        val value = formValue?.getValueByControlId(controlId)
        if (value != null) {
            value.isVisible = isVisible
        }

        var controller = views[controlId]

        if (controller != null && controller is BaseController) {
            val view = controller.view

            if (view != null) {
                view.setVisbility(isVisible)
            }
        }
    }

    /**
     * Location values get a map image URL and an address string derived from their coordinates
     * before the controller displays them.
     */
    override fun valueRecalculated(controlId: String, value: SValue?) {
        if (value != null) {
            if (value is SLocationValue) {
                value.path =
                    LocationUtils.getMapImageUrlDefaultSize(value.latitude, value.longitude)
                value.description = LocationUtils.getAddressStringByLocation(
                    value.latitude,
                    value.longitude
                )
            }

            val controller = views[controlId]
            if (controller != null) {
                controller.setValue(value)
            }
        }
    }

    private fun showInternetError() {
        // Shown by runSubmit when the device is offline at submit time. It cannot be dismissed by
        // touching outside.
        AlertDialog.Builder(context)
            .setMessage(
                Utils.getLocalString(
                    "noInternetConnection",
                    "No Internet connection"
                )
            )
            .setCancelable(false)
            .setPositiveButton(
                Utils.getLocalString("okButton")
            ) { dialog, id -> dialog.cancel() }
            .create()
            .show()
    }

    private fun showNoInternetDialog() {
        // Shown for an offline login or sign-up submit.
        AlertDialog.Builder(context)
            .setMessage(
                Utils.getLocalString(
                    "noInternetConnection",
                    "No Internet connection"
                )
            )
            .setCancelable(false)
            .setPositiveButton(
                Utils.getLocalString("okButton")
            ) { dialog, id -> dialog.cancel() }.create().show()
    }

    /**
     * Confirms that saving the template succeeded. OK only closes the dialog.
     */
    fun showSaveAndUseSuccessDialog() {
        AlertDialog.Builder(context)
            .setMessage(R.string.save_template_success)
            .setPositiveButton(R.string.okButton, null)
            .create()
            .show()
    }

    /**
     * On success startSubmit runs again directly, so validation is not repeated. On failure the
     * error message is shown as a toast.
     */
    fun startOAuth(dataSourceId: Int, actions: List<FormAction>) {
        OAuthHelper.startOAuth(
            dataSourceId,
            null,
            context,
            object : AsyncHandler<String> {
                override fun onSuccess(result: String) {
                    startSubmit(actions)
                }

                override fun onError(e: Exception) {
                    showTooltip(e.message!!)
                }
            }
        )
    }

    fun showTooltip(string: String) {
        Toast.makeText(context, string, Toast.LENGTH_SHORT).show()
    }

    /*
	 * Dialogs
	 */
    // Validation message, then navigation to the failed control
    private fun showValidationDialog(message: LocalizedString, listener: DialogListener) {
        // Not cancelable, so only OK closes it, and OK dismisses the dialog before the listener
        // navigates.
        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setMessage(Utils.getLocalString(message))
            .setCancelable(false)
            .setPositiveButton(Utils.getLocalString("okButton")) { dialog, id ->
                dialog.dismiss()

                listener.onClick()
            }
        dialogBuilder.create().show()
    }

    // Autosave dialog => exit with save
    private fun showSaveDialog(saveListener: FormExitBehaviour) {
        // Not cancelable. No exits without the result, Yes exits passing the form value back, and
        // Cancel keeps the user on the form.
        val dialogBuilder = AlertDialog.Builder(
            context
        )
        dialogBuilder.setMessage(
            Utils.getLocalString(
                "saveDataInForm",
                "Do you want to save data in form fields?"
            )
        )
            .setCancelable(false)
            .setNegativeButton(
                Utils.getLocalString(
                    "noButton",
                    "No"
                )
            ) { dialog, id ->
                dialog.cancel()
                saveListener.exit()
            }
            .setPositiveButton(
                Utils.getLocalString(
                    "yesButton",
                    "Yes"
                )
            ) { dialog, id ->
                dialog.cancel()
                saveListener.saveAndExit()
            }
            .setNeutralButton(
                Utils.getLocalString(
                    "cancelButton",
                    "Cancel"
                )
            ) { dialog, id -> dialog.cancel() }
        dialogBuilder.create().show()
    }

    // Posts the event asking for a Norranex or an in-app subscription
    private fun showSubscriptionDialog(isTrial: Boolean) {
        // True requests the Norranex subscription event. False requests the in-app one for this
        // control.
        val event: Any =
            if (isTrial) BusMessages.NeedNorranexSubscription() else BusMessages.NeedIapSubscription(
                formControl?.controlId
            )

        // Posted as a normal event, not sticky, so only subscribers already registered receive it.
        EventBus.getDefault().post(event)
    }

    /**
     * hasFreeSubmits is checked last on purpose, because && short-circuits. The free-submit
     * counter only grows when in-app purchase is enabled and no subscription is purchased.
     */
    private fun needIAPSubscription(formControl: Control): Boolean {
        return formControl !is LoginControl &&
                PurchaseHelper.isEnabledIap() &&
                !PurchaseHelper.isSubscriptionPurchased() &&
                !hasFreeSubmits(formControl)
    }

    /**
     * Login controls never need it. A missing app module counts as needing a subscription.
     */
    private fun needNorranexSubscription(formControl: Control): Boolean {
        return if (formControl is LoginControl) {
            false
        } else {
            val appModule = NorranexApplication.getInstance().appModule
            appModule == null || appModule.isTrialAndExpired
        }
    }

    /**
     * Null or empty adds no custom menu items.
     */
    abstract fun getMenuItems(): List<CustomMenuItem>?

    private fun previewReport() {
        // Uploads files, checks the result, serializes the form to JSON, builds the request and
        // calls the preview API on the io scheduler, then shows the PDF or the error on the main
        // thread. The JSON step re-reads formValue, and the cast requires the control to be a
        // UniversalForm.
        var progressDialog = ProgressDialog.show(context, null,
            context?.getString(R.string.please_wait))

        val config = GlobalApplication.instance.appConfig!!

        val appDbId = config.appDbId
        val appId = config.appId
        val userId = NorranexApplication.getInstance().userInfo!!.id

        compositeDisposable.add(
            Single.just(formValue)
                .map(PreviewReportUploadFiles(appDbId, userId))
                .map(PreviewReportResultCheck)
                .map {
                    formValueToString(formValue, formControl as UniversalForm)
                }

                .map(PreviewReportRequestFactory(appDbId, appId, userId, this))
                .flatMap { request ->
                    NorranexApplication.getApi().previewReport(request)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose { progressDialog.dismiss() }
                .subscribe(
                    PreviewReportShowPdf(progressDialog, this),
                    PreviewReportShowError(progressDialog, this)
                )
        )
    }

    /**
     * Hands the draft to whichever host activity type matches. The three checks are independent,
     * and the edited flag is cleared afterwards in every case.
     */
    private fun insertOrUpdateDraft(msg: Int = R.string.draft_save_success_message) {
        if (activity is LineralFormForTemplateActivity
        ) {
            (activity as LineralFormForTemplateActivity?)!!.insertOrUpdateDraft(
                formValue!!,
                msg,
                hasUserInput
            )
        }

        if (activity is FormForDraftsReportActivity) {
            (activity as FormForDraftsReportActivity?)!!.updateDraft(msg)
        }

        if (activity is FormForReportActivity) {
            (activity as FormForReportActivity?)!!.insertOrUpdateDraft(formValue!!, msg)
        }

        hasUserInput = false
    }

    /**
     * Always accepts incoming results.
     */
    override fun wantReceive(): Boolean {
        return true
    }

    private fun setFocus(viewGroup: ViewGroup) {
        viewGroup.isFocusableInTouchMode = true
        viewGroup.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
        viewGroup.requestFocus()
    }

    /**
     * Both line and no-separator modes put a colour-scheme line above every section except the
     * first child of the content layout. Tile mode adds margins on all four sides. applyDimension
     * in pixel units returns the input unchanged, so the line height is the dimension truncated,
     * for example 1.5 becomes 1.
     */
    private fun addSection(settings: GcSettings, view: View) {
        var layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        when (settings.fieldSeparation) {
            FieldSeparation.LINE_SEPARATOR -> {
                if (this.formContentLayout != null && this.formContentLayout!!.childCount > 0) {
                    val separationView = View(context!!)

                    when (settings.colorSchema) {
                        ColorSchema.LIGHT -> {
                            separationView.setBackgroundColor(
                                context!!.resources.getColor(R.color.group_control_section_separator_light)
                            )
                        }
                        ColorSchema.NIGHT -> {
                            separationView.setBackgroundColor(
                                context!!.resources.getColor(R.color.group_control_section_separator_night)
                            )
                        }
                    }

                    this.formContentLayout?.let {
                        val px =
                            context!!.resources.getDimension(R.dimen.group_control_line_separator)
                        val lineSeparatorHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, px, context!!.resources.getDisplayMetrics()).toInt();

                        val layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            lineSeparatorHeight
                        )
                        it.addView(separationView, layoutParams)
                    }
                }

            }
            FieldSeparation.TILE -> {
                layoutParams.topMargin =
                    context!!.resources.getDimensionPixelSize(R.dimen.group_control_button_margin)
                layoutParams.bottomMargin =
                    context!!.resources.getDimensionPixelSize(R.dimen.group_control_button_margin)
                layoutParams.leftMargin =
                    context!!.resources.getDimensionPixelSize(R.dimen.group_control_button_margin)
                layoutParams.rightMargin =
                    context!!.resources.getDimensionPixelSize(R.dimen.group_control_button_margin)
            }
            FieldSeparation.NO_SEPARATOR -> {
                if (this.formContentLayout != null && this.formContentLayout!!.childCount > 0) {
                    val separationView = View(context!!)

                    when (settings.colorSchema) {
                        ColorSchema.LIGHT -> {
                            separationView.setBackgroundColor(
                                context!!.resources.getColor(R.color.group_control_section_separator_light)
                            )
                        }
                        ColorSchema.NIGHT -> {
                            separationView.setBackgroundColor(
                                context!!.resources.getColor(R.color.group_control_section_separator_night)
                            )
                        }
                    }

                    this.formContentLayout?.let {
                        val px =
                            context!!.resources.getDimension(R.dimen.group_control_line_separator)
                        val lineSeparatorHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, px, context!!.resources.getDisplayMetrics()).toInt();

                        val layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            lineSeparatorHeight
                        )
                        it.addView(separationView, layoutParams)
                    }
                }

            }
        }

        formContentLayout?.addView(view, layoutParams)
    }

    /**
     * Controllers without a view are skipped. Section breaks get a fixed height and no background,
     * and every controller except images is padded. Line mode adds a divider above each field
     * except the content layout's first child, tile mode adds only top and bottom margins, and
     * no-separator mode adds nothing.
     */
    fun addView(viewController: ViewController, settings: GcSettings) {
        val view = viewController.view ?: return
        var layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        val isSectionBreaker = viewController is SectionBreakController
        if (isSectionBreaker) {
            val height =
                context!!.resources.getDimensionPixelSize(R.dimen.group_control_section_break)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                height
            )
        }

        if (viewController !is ImageController) {
            context!!.resources.getDimensionPixelSize(R.dimen.group_control_padding).let {
                view.setPadding(it, it, it, it)
            }
        }

        if (!isSectionBreaker) {
            view.setBackgroundColor(gcTheme!!.secondaryBackgroundColor)
        }

        when (settings.fieldSeparation) {
            FieldSeparation.LINE_SEPARATOR -> {
                if (this.formContentLayout != null && this.formContentLayout!!.childCount > 0) {
                    val separationView = View(context!!)

                    separationView.setBackgroundColor(gcTheme!!.dividerColor)

                    this.formContentLayout?.let {
                        val px =
                            context!!.resources.getDimension(R.dimen.group_control_line_separator)
                        val lineSeparatorHeight = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_PX,
                            px,
                            context!!.resources.displayMetrics
                        ).toInt()

                        val layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            lineSeparatorHeight
                        )
                        it.addView(separationView, layoutParams)
                    }
                }
            }
            FieldSeparation.TILE -> {
                layoutParams.topMargin =
                    context!!.resources.getDimensionPixelSize(R.dimen.group_control_button_margin)
                layoutParams.bottomMargin =
                    context!!.resources.getDimensionPixelSize(R.dimen.group_control_button_margin)
            }
            FieldSeparation.NO_SEPARATOR -> {}
        }

        formContentLayout?.addView(view, layoutParams)
    }

    private fun showVerticalDivider(type: FormDividerType) {
    }

    /**
     * Fetched once at the start of onViewCreated and used by runSubmit to create the submitter.
     */
    abstract fun getSubmitterFactory(): SubmitterFactory

    /**
     * Saving a draft and submitting both need a user id other than -1, otherwise the login dialog
     * appears. In preview mode the form is copied first. Every branch returns false.
     */
    override fun onActionSelected(actionItem: SpeedDialActionItem?): Boolean {
        when (actionItem?.id) {
            R.id.fab_item_autofill -> {
                showListAutofill()
            }

            R.id.fab_item_reset -> {
                reset(true)
            }

            R.id.fab_item_save_draft -> {
                val userId = NorranexFormsUserCredentialsProvider().getUserInfo().id
                if (-1 != userId) {
                    if (isPreview) {
                        copyThenRedirect()
                    } else {
                        insertOrUpdateDraft()
                    }
                } else {
                    showLoginDialog()
                }
                return false
            }

            R.id.fab_item_preview_report -> {
                previewReport()
                return false
            }

            R.id.fab_item_submit -> {
                val userId = NorranexFormsUserCredentialsProvider().getUserInfo().id
                if (-1 != userId) {
                    if (isPreview) {
                        copyFormThenSubmit()
                    } else {
                        formSubmit()
                    }
                } else {
                    showLoginDialog()
                }

                return false
            }

        }

        return false
    }

    /**
     * Called from fillMenuItems after the existing actions are cleared, so the subclass rebuilds
     * the full action list each time.
     */
    abstract fun SpeedDialView.addFabItems()

    /**
     * Serializes the whole form value with Gson, using an adapter factory built from the form so
     * values are written in its JSON shape.
     */
    private fun formValueToString(formValue: SFormValue?, form: UniversalForm): String {
        val valueToJsonFactory = SValueToJsonFactory(form)
        val gson =
            GsonBuilder().registerTypeAdapterFactory(valueToJsonFactory).create()
        return gson.toJson(formValue)
    }

    private fun copyThenRedirect() {
        // Uses the same copy-then-load-config chain as copyFormThenSubmit, but
        // CopyThenRedirectSuccess receives the host activity instead of submitting.
        var progressDialog = ProgressDialog.show(
            context,
            null,
            context!!.getString(R.string.form_copying)
        )

        var preferableActivity = activity as? LineralFormForTemplateActivity
        if (preferableActivity == null) progressDialog.dismiss()

        preferableActivity?.let {

            val single = it.copyForm()
            val response = single.flatMap {
                (activity as BaseFormsActivity).loadConfig(it.result?.appId?.toLong()!!)
            }

            compositeDisposable.add(response.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose { progressDialog.dismiss() }
                .subscribe(
                    CopyThenRedirectSuccess(it, this, progressDialog),
                    { error ->
                        progressDialog?.dismiss()

                        Toast.makeText(progressDialog.context, error.message, Toast.LENGTH_SHORT)
                            .show()
                    }
                ))
        }
    }

    /**
     * Clearing the disposables closes any copy or preview dialog still open. Each field controller
     * is destroyed, and methods that need context must not run after this.
     */
    override fun onDestroy() {
        context = null
        isDestroyed = true

        compositeDisposable.clear()
        submitListener = null

        for ((key, value) in views) {
            value.onDestroy()
        }
    }

    /**
     * Releases the root view, and the keyboard and IME helpers read it through null-safe access.
     */
    override fun onDestroyView() {
        rootView = null
    }

    /**
     * Asks only when the form holds data and the user has typed something. Cancel stays, No exits,
     * Yes exits and saves, and without those conditions the exit is quiet. If the root view has no
     * context, nothing happens.
     */
    override fun exitApp(behaviour: AppExitBehaviour) {
        if (formValue != null && !formValue!!.isEmpty && hasUserInput) {
            rootView?.context?.let { context ->
                formValue?.let {
                    AlertDialog.Builder(context)
                        .setNegativeButton(
                            R.string.dialog_button_cancel,
                            null
                        )
                        .setNeutralButton(
                            R.string.dialog_button_no
                        ) { _, _ -> behaviour.exit(it) }
                        .setPositiveButton(
                            R.string.dialog_button_yes
                        ) { _, _ -> behaviour.exitAndSave(it) }
                        .setTitle(R.string.dialog_title_warning)
                        .setMessage(R.string.dialog_auto_save_form_data_message)
                        .create()
                        .show()
                }
            }
        } else {
            behaviour.quietExit()
        }
    }

    override fun setActivity(activity: Activity) {
        this.activity = activity
    }

    // SpeedDialView
    override fun setSpeedDialView( speedialView: SpeedDialView) {
        // Registers this presenter so speed-dial taps reach onActionSelected.
        this.speedDialView = speedialView
        this.speedDialView?.setOnActionSelectedListener(this)
    }

    override fun showListRecalculated(
        controlId: String,
        itemId: String?,
        isVisible: Boolean
    ) {
    }

    /**
     * OK starts the authentication screen for a result through the host activity, while Cancel
     * just closes the dialog.
     */
    fun showLoginDialog() {
        AlertDialog.Builder(context)
            .setMessage(R.string.login_required)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.okButton) { _, _ ->
                activity?.startActivityForResult(
                    Intent(context!!, AuthenticationActivity::class.java),
                    101
                )
            }
            .create()
            .show()
    }

    /**
     * CONTROL_ID is the key for the control id in both the launch arguments and the returned start
     * arguments. The menu ids are matched in onOptionsItemSelected, and the group id lets
     * fillMenuItems remove earlier custom items.
     */
    companion object {
        const val CONTROL_ID = "controlId"


        /*
         * Form settings menu
         */
        // Menu options
        private const val MENU_ITEM_SUBMIT = 101
        private const val MENU_ITEM_CLEAR = 102
        private const val MENU_ITEM_RESET = 104

        // control custom menu IDs group
        private const val GROUP_APP_CONTROL = 100
    }
}
