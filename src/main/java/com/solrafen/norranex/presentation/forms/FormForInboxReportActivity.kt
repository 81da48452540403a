/*
 * Shows a stored inbox report as an editable form and saves edits as local drafts. The activity
 * loads the app's config, fetches the report's raw data, parses it against that config, and fills
 * every control the report lacks with a fresh value before pushing the result onto tab "0" of the
 * application-wide form manager. Draft saves insert a row the first time and record its id; later
 * saves update that row. The identifiers and the draft id go into the saved state and come back in
 * restoreState, so a recreated activity keeps writing to the same draft.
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
import com.solrafen.norranex.config.values.SFormValue
import com.solrafen.norranex.config.values.SValueFactory
import com.solrafen.norranex.datalayer.local.NorranexFormsDb
import com.solrafen.norranex.datalayer.local.entities.DraftReport
import com.solrafen.norranex.datalayer.repository.reportdata.inbox.InboxReportDataRepository
import com.solrafen.norranex.navigation.NavigationAction
import com.solrafen.norranex.presentation.forms.linear.FormPresenter
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.util.Calendar
import java.util.TimeZone

class FormForInboxReportActivity : BaseFormsActivity() {

    /**
     * Stays -1 until handleCreate or restoreState reads the extra.
     */
    var appId: Long = -1L

    var formName: String? = null
    var reportId: String? = null
    var reportName: String? = null

    /**
     * Null means no draft row exists yet; insertOrUpdateDraft uses this to choose between insert
     * and update.
     */
    var currentDraftId: Long? = null

    companion object {
        private const val FORM_APP_ID = "form_id_key"
        private const val FORM_NAME = "form_name_key"
        private const val REPORT_ID = "report_id_key"
        private const val REPORT_NAME = "report_name_key"
        private const val DRAFT_ID = "draft_id_key"

        /**
         * Get form activity intent.
         * @param appId application id
         * @param reportId report id, in order to display its data
         */
        fun intentFor(
            context: Context,
            appId: Long,
            formName: String,
            reportId: String,
            reportName: String
        ): Intent {
            // No draft id is put here, so every fresh launch starts with currentDraftId null and
            // its first save creates a new row.
            val intent = Intent(context, FormForInboxReportActivity::class.java)
            intent.putExtra(FORM_APP_ID, appId)
            intent.putExtra(FORM_NAME, formName)
            intent.putExtra(REPORT_ID, reportId)
            intent.putExtra(REPORT_NAME, reportName)
            return intent
        }
    }

    /**
     * Runs the exit callback at once and returns no exit behaviour.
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

        // Retry reruns the whole load with the identifiers already held in the fields.
        findViewById<Button>(R.id.retry_btn_tab).setOnClickListener { loadForm() }
    }

    private fun loadForm() {
        val reportId = this.reportId
        // Without a report id nothing is loaded and no progress indicator is shown.
        if (reportId != null) {
            showProgress()
            // The config must load first because the report data is parsed against it. Work runs
            // on the io scheduler and results arrive on the main thread. The subscription is kept
            // in compositeDisposable.
            val disposable =
                loadConfig(appId)
                    .flatMap { getFormValue(reportId, it) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        hideProgress()

                        // The merged value's control id is the first tab's control id from
                        // getFormValue.
                        openForm(it, it.controlId)

                        checkTrial()
                    }, {
                        hideProgress()
                        handleError(it)
                    })
            compositeDisposable.add(disposable)
        }
    }

    private fun getFormValue(reportId: String, config: Config): Single<SFormValue> {
        return InboxReportDataRepository
            .get(this@FormForInboxReportActivity)
            .getReportData(NorranexFormsUserCredentialsProvider().getUserInfo().userGuid, reportId)
            .flatMap { it.data!!.rawData.dataStr.let { data -> Single.just(ReportParser().parseResponse(config, data!!)) } }
            .flatMap { mParsedValues ->
                val control = config.tabs[0]
                // Only the first tab is used. For example, if its pages hold controls A, B and C
                // and the report parsed A and C, only B gets a new default value. The form then
                // holds the parsed A and C, followed by the new B.
                Observable.fromIterable(control.pages)
                    .flatMap { page ->
                        Observable.fromIterable(page.controls)
                    }
                    .filter { !mParsedValues.containsKey(it.controlId) }
                    .map { SValueFactory.createNewSValue(it) }
                    .toList()
                    .map {
                        val formValue = SFormValue(control.controlId)
                        formValue.addControlValues(mParsedValues.values)
                        formValue.addControlValues(it)
                        formValue
                    }
            }
    }

    private fun openForm(formValue: SFormValue, controlId: String) {
        val bundle = Bundle()
        bundle.putSerializable("presenter_class", FormPresenter::class.java)
        bundle.putString("controlId", controlId)
        bundle.putString("title_key", formName)


        GlobalApplication.getInstance().appFormManager.addTab("0")
        GlobalApplication.getInstance().appFormManager.setDefaultTab("0")

        GlobalApplication.getInstance().appFormManager.pushForm(
            controlId,
            formValue,
            NavigationAction.DEFAULT, bundle
        )
    }

    fun insertOrUpdateDraft(formValue: SFormValue, message: Int) {
        // The save timestamp is taken from a UTC calendar.
        val currentDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        val userInfo = NorranexFormsUserCredentialsProvider().userInfo
        val disposable = Completable.fromAction {
            // Locking on the activity means two overlapping saves cannot both see a null id and
            // insert two rows.
            synchronized(this@FormForInboxReportActivity) {
                val owner = DraftReport.Owner(
                    userInfo.userGuid, userInfo.id.toLong(), userInfo.name,
                    userInfo.email
                )
                // If reportName or formName is missing, the !! throws inside fromAction. That
                // error goes to the error callback, which logs it and shows its message.
                val draft = DraftReport(
                    currentDraftId, reportName!!,
                    formValue, formName!!, appId.toString(), currentDate.time, owner, false
                )

                val dao = NorranexFormsDb.get(applicationContext).draftsReportDao()
                if (currentDraftId == null) {
                    currentDraftId = dao.insert(draft)
                } else {
                    dao.update(draft)
                }
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // message is a string resource id, shown only after the insert or update succeeds.
                Toast.makeText(this@FormForInboxReportActivity, getString(message), Toast.LENGTH_LONG).show()
            }, {
                Timber.e(it)
                Toast.makeText(this@FormForInboxReportActivity, it.message, Toast.LENGTH_LONG).show()
            })
        compositeDisposable.add(disposable)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putLong(FORM_APP_ID, appId)
        outState.putString(FORM_NAME, formName)
        outState.putString(REPORT_ID, reportId)
        outState.putString(REPORT_NAME, reportName)
        // The draft id is written only once a draft exists, which matches the containsKey check in
        // restoreState.
        currentDraftId?.let { outState.putLong(DRAFT_ID, it) }
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            appId = it.getLong(FORM_APP_ID)
            formName = it.getString(FORM_NAME)
            reportId = it.getString(REPORT_ID)
            reportName = it.getString(REPORT_NAME)
            // getLong returns 0 for a missing key, so without this check a restored activity would
            // update a nonexistent draft 0 instead of inserting.
            if (it.containsKey(DRAFT_ID)) {
                currentDraftId = it.getLong(DRAFT_ID)
            }
        }
    }
}
