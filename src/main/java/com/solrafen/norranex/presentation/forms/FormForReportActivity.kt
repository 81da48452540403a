/*
 * Opens an existing report in a form screen so it can be edited, and saves edits as local drafts.
 * Launch values come from the extras written by intentFor. loadForm loads the app config and
 * fetches and parses the report's data, then pushes the filled form onto the app form manager.
 * Draft saves run on the io scheduler and keep the row id in currentDraftId, so later saves update
 * that row instead of adding new ones. The launch values and that id go into the saved instance
 * state and are read back in restoreState, and every subscription is added to compositeDisposable.
 */
package com.solrafen.norranex.presentation.forms

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import com.norranex.R
import com.solrafen.norranex.application.NorranexFormsUserCredentialsProvider
import com.solrafen.norranex.common.GlobalApplication
import com.solrafen.norranex.config.Config
import com.solrafen.norranex.config.controls.Control
import com.solrafen.norranex.config.values.SFormValue
import com.solrafen.norranex.config.values.SValue
import com.solrafen.norranex.config.values.SValueFactory
import com.solrafen.norranex.datalayer.local.NorranexFormsDb
import com.solrafen.norranex.datalayer.local.entities.DraftReport
import com.solrafen.norranex.datalayer.repository.reportdata.my.ReportDataRepository
import com.solrafen.norranex.navigation.NavigationAction
import com.solrafen.norranex.presentation.forms.linear.FormPresenter
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.util.Calendar
import java.util.TimeZone

class FormForReportActivity : BaseFormsActivity() {

    /**
     * Holds -1 only until handleCreate or restoreState sets it. Bundle.getLong returns 0 for an
     * absent key.
     */
    var appId: Long = -1
    var formName: String? = null
    var reportId: String? = null
    var reportName: String? = null
    /**
     * Null means no draft row exists yet. It is written on an io thread, so reads and writes take
     * the activity's monitor.
     */
    var currentDraftId: Long? = null

    /**
     * Calls exit right away and returns no AppExitBehaviour.
     */
    override fun exitFromForm(exit: () -> Unit): AppExitBehaviour? {
        exit()
        return null
    }

    override fun handleCreate(extras: Bundle) {
        appId = extras.getLong(FORM_APP_ID)
        formName = extras.getString(FORM_NAME)
        reportId = extras.getString(REPORT_ID)
        reportName = extras.getString(REPORT_NAME)
        loadForm()
        // The retry button reruns the whole load chain, so a failed load can be started again.
        findViewById<Button>(R.id.retry_btn_tab).setOnClickListener { loadForm() }
    }

    private fun loadForm() {
        // With a null reportId nothing is shown: no progress, no load and no error.
        reportId?.let {
            showProgress()
            val subs = loadConfig(appId)
                .flatMap { config: Config -> getFormValue(it, config) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideProgress()
                    // The value's controlId is the first tab's controlId, set in getFormValue.
                    openForm(it, controlId = it.controlId)
                    checkTrial()
                }, {
                    hideProgress()
                    handleError(it)
                })
            compositeDisposable.add(subs)
        }
    }

    /**
     * Fetches the report for the current user's guid and parses its raw data string against config
     * into a map keyed by controlId. It then walks every control on every page of tabs[0] and
     * creates a new empty value for each one the map lacks. For example, if the controls are a, b
     * and c and the report holds a and c, the result holds the parsed a and c, then a new b. A
     * null data or dataStr throws inside flatMap and ends in handleError.
     */
    private fun getFormValue(reportId: String, config: Config): Single<SFormValue> {
        return ReportDataRepository.get(this@FormForReportActivity)
            .getReportData(
                NorranexFormsUserCredentialsProvider().userInfo.userGuid,
                reportId
            )
            .flatMap { data ->
                Single.just(ReportParser().parseResponse(config, data.data!!.rawData.dataStr!!))
            }
            .flatMap(Function<HashMap<String, SValue>, SingleSource<SFormValue>> { map ->
                val firstTopLevelPage = config.tabs[0] as Control
                // Controls without a value in the report get a new empty value
                Observable.fromIterable(firstTopLevelPage.pages)
                    .flatMap { Observable.fromIterable(it.controls) }
                    .filter { !map.containsKey(it.controlId) }
                    .map<SValue> {
                        SValueFactory.createNewSValue(
                            it
                        )
                    }
                    .toList()
                    .map { value ->
                        SFormValue(firstTopLevelPage.controlId).also {
                            // Parsed values are added first and new empty values after them.
                            it.addControlValues(
                                map.values
                            )
                            it.addControlValues(value)
                        }
                    }
            })
    }

    private fun openForm(
        sendData: SFormValue,
        controlId: String
    ) {
        // The pushed form gets its presenter class, root control id and title key from this
        // bundle.
        val b = Bundle()
        b.putSerializable("presenter_class", FormPresenter::class.java)
        b.putString("controlId", controlId)
        b.putString("title_key", formName)
        GlobalApplication.getInstance().appFormManager.addTab("0")
        GlobalApplication.getInstance().appFormManager.setDefaultTab("0")
        GlobalApplication.getInstance().appFormManager.pushForm(controlId, sendData, NavigationAction.DEFAULT, b)
    }

    /**
     * `messageId` is a string resource id, shown as a toast once the draft is written. A missing
     * reportName or formName throws inside fromAction and is reported through the error toast
     * instead.
     */
    fun insertOrUpdateDraft(value: SFormValue, messageId: Int) {
        // The timestamp is taken when the method is called, in UTC, not when the io work runs.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        val userCredInfo = NorranexFormsUserCredentialsProvider().userInfo
        val subs = Completable.fromAction {
            // The lock keeps two saves on io threads from both seeing a null id and inserting two
            // rows.
            synchronized(this@FormForReportActivity) {
                val owner = DraftReport.Owner(
                    userCredInfo.userGuid,
                    userCredInfo.id.toLong(),
                    userCredInfo.name,
                    userCredInfo.email
                )
                val report = DraftReport(
                    currentDraftId,
                    reportName!!,
                    value,
                    formName!!,
                    appId.toString(),
                    calendar.time,
                    owner,
                    false
                )
                val dao = NorranexFormsDb.get(applicationContext).draftsReportDao()
                // The first save inserts and keeps the returned row id. For example, if insert
                // returns 7, the next save builds DraftReport(7, …) and updates that row.
                if (currentDraftId == null) {
                    currentDraftId = dao.insert(report)
                } else {
                    dao.update(report)
                }
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ Toast.makeText(this@FormForReportActivity, getString(messageId), Toast.LENGTH_LONG).show() }, {
                Timber.e(it)
                // The error toast shows the exception's own message.
                Toast.makeText(this@FormForReportActivity, it.message, Toast.LENGTH_LONG).show()
            })
        compositeDisposable.add(subs)

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(FORM_APP_ID, appId)
        outState.putString(FORM_NAME, formName)
        outState.putString(REPORT_ID, reportId)
        outState.putString(REPORT_NAME, reportName)
        // The read takes the same lock as the io write. The key is only stored for a non-null id.
        synchronized(this) { currentDraftId }?.let { outState.putLong(CURRENT_DRAFT_ID, it) }
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            appId = it.getLong(FORM_APP_ID)
            formName = it.getString(FORM_NAME)
            reportId = it.getString(REPORT_ID)
            reportName = it.getString(REPORT_NAME)
            // Without this check getLong would yield 0, and that 0 would be taken as an existing
            // draft id.
            if (it.containsKey(CURRENT_DRAFT_ID)) {
                currentDraftId = it.getLong(CURRENT_DRAFT_ID)
            }
        }
    }

    companion object {
        private const val FORM_APP_ID = "form_id_key"
        private const val FORM_NAME = "form_name_key"
        private const val REPORT_ID = "report_id_key"
        private const val REPORT_NAME = "report_name_key"
        private const val CURRENT_DRAFT_ID = "current_draft_id_key"

        /**
         * Builds the launch intent carrying the four extras that handleCreate reads.
         */
        fun intentFor(context: Context, appId: Long, formName: String, reportId: String, reportName: String): Intent {
            val intent = Intent(context, FormForReportActivity::class.java)
            intent.putExtra(FORM_APP_ID, appId)
            intent.putExtra(FORM_NAME, formName)
            intent.putExtra(REPORT_ID, reportId)
            intent.putExtra(REPORT_NAME, reportName)
            return intent
        }

    }

}
