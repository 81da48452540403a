/*
 * Opens a saved draft report in the form screen and writes it back when the user exits with save.
 * handleCreate reads the form and draft ids put into the intent by intentFor, loads the form
 * config, then loads the draft on an IO thread. It stores the draft in currentDraft and opens its
 * stored value on the main thread through the app form manager. On save-exit, updateDraft persists
 * currentDraft on an IO thread and shows a toast with the result. Both subscriptions are added to
 * compositeDisposable.
 */
package com.solrafen.norranex.presentation.forms

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.norranex.forms.R
import com.solrafen.norranex.common.GlobalApplication
import com.solrafen.norranex.config.controls.Control
import com.solrafen.norranex.config.values.SFormValue
import com.solrafen.norranex.datalayer.local.NorranexFormsDb
import com.solrafen.norranex.datalayer.local.entities.DraftReport
import com.solrafen.norranex.datalayer.repository.draftsreport.DraftsReportRepository
import com.solrafen.norranex.navigation.NavigationAction
import com.solrafen.norranex.presentation.forms.linear.FormPresenter
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.LazyThreadSafetyMode
import timber.log.Timber

class FormForDraftsReportActivity : BaseFormsActivity() {

    /**
     * Created on first access, which happens inside the load chain; NONE mode does no locking, so
     * only one thread should touch it first.
     */
    private val draftsReportRepository: DraftsReportRepository by lazy(LazyThreadSafetyMode.NONE) { DraftsReportRepository.get(this) }

    /**
     * Null until the draft load succeeds; while null, updateDraft does nothing and the form title
     * is null.
     */
    var currentDraft: DraftReport? = null


    override fun handleCreate(extras: Bundle) {
        val formId = extras.getLong(FORM_ID)
        // getLong yields 0 if the extra is missing.
        val draftReportId = extras.getLong(DRAFT_REPORT_ID)

        val disposable = loadConfig(formId)
            .flatMap {
                // The config result is ignored; this step only makes the draft load wait for the
                // config load.
                draftsReportRepository.loadById(draftReportId)
                    .subscribeOn(Schedulers.io())
            }
            .flatMap { draftReport ->
                currentDraft = draftReport
                // A draft with no stored value throws here, which sends the chain to the error
                // handler instead of opening a form.
                Single.just(draftReport.value!!)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ formValue ->
                hideProgress()
                // If there is no app config, no form opens, but checkTrial still runs.
                GlobalApplication.getInstance().appConfig?.also { config ->
                    val controlId = (config.tabs[0] as Control).controlId
                    openForm(formValue, controlId)
                }
                checkTrial()
            }, {
                hideProgress()
                Timber.e(it)
            })
        compositeDisposable.add(disposable)
    }

    private fun openForm(formValue: SFormValue, controlId: String) {
        val bundle = Bundle()
        bundle.putSerializable("presenter_class", FormPresenter::class.java)
        bundle.putString("controlId", controlId)
        // The title comes from the loaded draft's formName.
        bundle.putString("title_key", currentDraft?.formName)

        GlobalApplication.getInstance().appFormManager.addTab("0")
        GlobalApplication.getInstance().appFormManager.setDefaultTab("0")
        GlobalApplication.getInstance().appFormManager.pushForm(
            controlId, formValue, NavigationAction.DEFAULT, bundle
        )
    }

    override fun exitFromForm(exit: () -> Unit): AppExitBehaviour {
        return object : AppExitBehaviour {
            override fun exit(formValue: SFormValue) {
                exit.invoke()
            }

            /**
             * The save is only started here; exit runs at once without waiting for the database
             * write.
             */
            override fun exitAndSave(formValue: SFormValue) {
                updateDraft(R.string.draft_save_success_message)
                exit.invoke()
            }

            override fun quietExit() {
                exit.invoke()
            }
        }
    }

    override fun restoreState(savedInstanceState: Bundle?) {}

    fun updateDraft(messageRes: Int) {
        currentDraft?.also { draft ->
            compositeDisposable.add(Observable.create<Void> { subscriber ->
                val db = NorranexFormsDb.get(applicationContext)
                // Writes the draft object as held in memory; the formValue given to exitAndSave is
                // not copied into it here.
                db.draftsReportDao().update(draft)
                if (!subscriber.isDisposed) subscriber.onComplete()
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                }, { throwable: Throwable ->
                    Toast.makeText(this@FormForDraftsReportActivity, throwable.message,
                        Toast.LENGTH_LONG).show()
                }) {
                    // The third subscribe argument runs on completion, so this success toast
                    // appears only after the update finished without error.
                    Toast.makeText(this@FormForDraftsReportActivity, getString(messageRes),
                        Toast.LENGTH_LONG).show()
                })
        }
    }

    companion object {
        private const val FORM_ID = "form_id_key"
        private const val DRAFT_REPORT_ID = "draft_report_id_key"

        /**
         * Builds the launch intent that carries both ids under the keys handleCreate reads.
         */
        fun intentFor(context: Context, formId: Long, draftReportId: Long): Intent {
            return Intent(context, FormForDraftsReportActivity::class.java).also { intent ->
                intent.putExtra(FORM_ID, formId)
                intent.putExtra(DRAFT_REPORT_ID, draftReportId)
            }
        }
    }
}
