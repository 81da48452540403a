/*
 * Hosts a form opened from a template. On start it checks the local database for auto-saved
 * entries of this form and offers to restore one, then loads the app config and pushes the form's
 * first tab. While the form is open, values are kept in two ways: auto-save rows, with a new row
 * on every call, and one draft row whose id is held in currentDraftId, so the first save inserts
 * and later saves update. Database and network work runs on the RxJava io scheduler and results
 * are delivered on the main thread. formId and formName are dereferenced with !!, so they must
 * come from the launch intent or the restored state first.
 */
package com.solrafen.norranex.presentation.forms.linear

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.norranex.R.id
import com.norranex.forms.R
import com.solrafen.norranex.application.NorranexFormsUserCredentialsProvider
import com.solrafen.norranex.common.GlobalApplication
import com.solrafen.norranex.config.UserLoginInfo
import com.solrafen.norranex.config.values.SFormValue
import com.solrafen.norranex.datalayer.local.NorranexFormsDb
import com.solrafen.norranex.datalayer.local.entities.AutoSaveFormData
import com.solrafen.norranex.datalayer.local.entities.DraftReport
import com.solrafen.norranex.datalayer.remote.ServerApiImpl
import com.solrafen.norranex.datalayer.remote.responses.CopyAppResponse
import com.solrafen.norranex.navigation.NavigationAction
import com.solrafen.norranex.presentation.autosaveformdata.AutoSaveFormDataActivity
import com.solrafen.norranex.presentation.forms.AppExitBehaviour
import com.solrafen.norranex.presentation.forms.BaseFormsActivity

import io.reactivex.Completable
import io.reactivex.CompletableObserver
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import timber.log.Timber

class LineralFormForTemplateActivity : BaseFormsActivity() {
    /**
     * Form parameters read from the launch extras or the saved state; formId is the key for both
     * auto-save and draft rows.
     */
    var formName: String? = null
    var formId: Long? = null
    /**
     * Null until the first draft insert returns a row id; every later draft save updates that row.
     */
    var currentDraftId: Long? = null
    /**
     * handleCreate overwrites this default with the extra, which falls back to false when absent.
     */
    var isPreview: Boolean = true
    /**
     * Guards the check-then-insert on currentDraftId, so two concurrent saves cannot both see null
     * and insert two draft rows.
     */
    private val draftLock = Any()

    override fun handleCreate(extras: Bundle) {
        // -1 is the sentinel intentFor uses by default, so nothing is cancelled unless a
        // notification id was passed.
        val notificationId = extras.getInt(NOTIFICATION_ID_KEY, -1)
        if (notificationId !=-1){
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(notificationId)
        }
        // Bundle.getLong returns 0 when the key is missing, so formId is never null here.
        formId = extras.getLong(FORM_APP_ID)
        formName = extras.getString(FORM_NAME)
        isPreview = extras.getBoolean(IS_PREVIEW)
        // The startup path branches from here, either to the restore dialog or straight to
        // loadForm.
        checkAutoSaveData()
        // The retry button reloads a fresh form without offering auto-saved data again.
        findViewById<Button>(id.retry_btn_tab).setOnClickListener {
            loadForm()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        formId?.let { outState.putLong(FORM_APP_ID, it) }
        outState.putString(FORM_NAME, formName)
        outState.putBoolean(IS_PREVIEW, isPreview)
        // Written only once a draft exists, which lets restoreState tell "no draft yet" apart from
        // a real id.
        currentDraftId?.let { outState.putLong(DRAFT_ID, it) }
    }

    override fun restoreState(bundle: Bundle?) {
        bundle?.let {
            formId = it.getLong(FORM_APP_ID)
            formName = it.getString(FORM_NAME)
            isPreview = it.getBoolean(IS_PREVIEW)
            // Restoring the draft id keeps a recreated activity updating the same draft row
            // instead of inserting a second one.
            currentDraftId = if (it.containsKey(DRAFT_ID)) it.getLong(DRAFT_ID) else null
        }
    }

    /**
     * Counts auto-saved rows for this form on the io thread. Any row leads to the restore dialog;
     * zero rows or a failed query load an empty form.
     */
    private fun checkAutoSaveData() {
        Single.create<Boolean> {
            val count = NorranexFormsDb.get(applicationContext)
                .autoSaveFormDataDao().getCount(formId!!)
            if (!it.isDisposed) {
                it.onSuccess(count > 0)
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ hasAutoSaveData ->
                if (hasAutoSaveData) {
                    showAutoSaveDialog()
                } else {
                    loadForm()
                }
            }, {
                Timber.e(it)
                loadForm()
            })
            .also {
                compositeDisposable.add(it)
            }
    }

    /**
     * Both Cancel and dismissing the dialog load an empty form, so the user always ends up with a
     * form.
     */
    private fun showAutoSaveDialog() {
        AlertDialog.Builder(this)
            .setNegativeButton(R.string.dialog_button_cancel) { _, _ -> loadForm() }
            .setPositiveButton(R.string.dialog_button_yes) { _, _ -> showAutoSaveList() }
            .setOnCancelListener { loadForm() }
            .setTitle(R.string.dialog_title_autofill)
            .setMessage(R.string.dialog_autofill_message)
            .create()
            .show()
    }

    /**
     * The picked entry comes back through onActivityResult under AUTO_SAVE_LIST_REQUEST_CODE.
     */
    private fun showAutoSaveList() {
        startActivityForResult(AutoSaveFormDataActivity.intentFor(
            this,
            NorranexFormsUserCredentialsProvider().getUserInfo().id.toLong(),
            formId!!
        ), AUTO_SAVE_LIST_REQUEST_CODE)
    }

    /**
     * Loads the config, then resolves the starting value on the io thread: the auto-saved value
     * for dataId, or a new SFormValue for the first tab's controlId when dataId is null or getItem
     * yields null (for example an id of -1 from a result without the extra).
     */
    private fun loadForm(dataId: Long? = null) {
        showProgress()
        loadConfig(formId!!)
            .map {
                val controlId =
                    GlobalApplication.getInstance().getAppConfig()?.getTabs()?.get(0)?.controlId
                val value =
                    dataId?.let {
                        NorranexFormsDb.get(applicationContext).autoSaveFormDataDao().getItem(dataId)?.value
                    } ?: SFormValue(controlId)
                value
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ sFormValue ->
                hideProgress()
                // The form is pushed only if a config is present. checkTrial still runs after it.
                GlobalApplication.getInstance().getAppConfig()?.let { config ->
                    openForm(sFormValue, config.getTabs()[0].controlId, formName!!, formId!!)
                }
                checkTrial()
            }, {
                hideProgress()
                handleError(it)
            })
            .also {
                compositeDisposable.add(it)
            }
    }

    /**
     * The "form_id_key" and "is_preview_key" argument keys match the activity's own FORM_APP_ID
     * and IS_PREVIEW constants. Tab "0" is registered and made the default before the form is
     * pushed into it.
     */
    private fun openForm(sFormValue: SFormValue, controlId: String, formTitle: String, id: Long){
        val args = Bundle()
        args.putSerializable("presenter_class", FormPresenter::class.java)
        args.putString("controlId", controlId)
        args.putString("title_key", formTitle)
        args.putLong("form_id_key", id)
        args.putBoolean("is_preview_key", isPreview)
        GlobalApplication.getInstance().getAppFormManager().addTab("0")
        GlobalApplication.getInstance().getAppFormManager().setDefaultTab("0")
        GlobalApplication.getInstance().getAppFormManager().pushForm(controlId, sFormValue, NavigationAction.DEFAULT, args)
    }

    /**
     * Fire-and-forget draft save used on exit. The subscription is not added to
     * compositeDisposable, and errors are only logged.
     */
    fun saveDraft(value: SFormValue) {
        saveDraft(
            value,
            NorranexFormsUserCredentialsProvider().getUserInfo(),
            Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CompletableObserver {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onError(e: Throwable) {
                    Timber.e(e)
                }

            })
    }

    /**
     * The timestamp comes from the calendar captured by the caller in UTC, not from the moment the
     * io thread runs. The name is always empty and isDeleted is always false.
     */
    private fun saveDraft(value: SFormValue, userLoginInfo: UserLoginInfo, calendar: Calendar): Completable {
        return Completable.fromAction {
            synchronized(draftLock) {
            val report = DraftReport(
                id = currentDraftId,
                name = "",
                value = value,
                formName = formName!!,
                formId = formId!!.toString(),
                timestampUtc = calendar.time,
                owner = DraftReport.Owner(
                    userLoginInfo.userGuid,
                    userLoginInfo.id.toLong(),
                    userLoginInfo.name,
                    userLoginInfo.email
                ),
                isDeleted = false
            )

            val dao = NorranexFormsDb.get(applicationContext).draftsReportDao()
            // The first save stores the id returned by insert. Because this happens under
            // draftLock, any later save sees it and updates.
            if (currentDraftId == null) {
                currentDraftId = dao.insert(report)
            } else {
                dao.update(report)
            }
            }
        }
    }

    /**
     * Same insert-or-update as saveDraft, but with user feedback. When enough is false it only
     * warns and saves nothing. statusText must be a string resource id, because onComplete
     * resolves it with getString.
     */
    fun insertOrUpdateDraft(value: SFormValue, statusText: Int, enough: Boolean = true) {
        if (!enough) {
            showEmptyDraftDialog()
            return
        }
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        val userInfo = NorranexFormsUserCredentialsProvider().getUserInfo()
        Observable.create<Void?> { emitter ->
            synchronized(draftLock) {
            val report = DraftReport(
                    id = currentDraftId,
                    name = "",
                    value = value,
                    formName = formName!!,
                    formId = formId!!.toString(),
                    timestampUtc = calendar.time,
                    owner = DraftReport.Owner(
                            userInfo.userGuid,
                            userInfo.id.toLong(),
                            userInfo.name,
                            userInfo.email
                    ),
                    isDeleted = false
            )

            val dao = NorranexFormsDb.get(applicationContext).draftsReportDao()
            if (currentDraftId == null) {
                currentDraftId = dao.insert(report)

            } else {
                dao.update(report)
            }
            }
            // Completion is signalled outside the lock, once the row is written.
            if (!emitter.isDisposed) {
                emitter.onComplete()
            }
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableObserver<Void?>() {
                    override fun onComplete() {
                        Toast.makeText(this@LineralFormForTemplateActivity,getString(statusText), Toast.LENGTH_LONG).show()                    }

                    override fun onError(e: Throwable) {
                        // Shows the raw exception message, which may be null.
                        Toast.makeText(this@LineralFormForTemplateActivity, e.message, Toast.LENGTH_LONG).show()
                    }

                    override fun onNext(t: Void) {

                    }
                })
    }

    /**
     * Every call inserts a new auto-save row (id null), so repeated exits build a list for
     * AutoSaveFormDataActivity rather than overwriting one entry. The time is captured on the
     * calling thread, so the label and updatedTime match the moment of the call.
     */
    fun saveFormData(value: SFormValue) {
        val saveTime = System.currentTimeMillis()
        val updatedTime = Date(saveTime)
        val userInfo = NorranexFormsUserCredentialsProvider().getUserInfo()
        val owner = AutoSaveFormData.Owner(
                userInfo.userGuid,
                userInfo.id.toLong()
        )
        Completable.fromAction{
            // "hh" is the 12-hour clock, so the pattern carries an AM/PM marker.
            val label = "Autosaved on ${SimpleDateFormat("MM/dd/yy, hh:mm a", Locale.US).format(updatedTime)}"
            val data = AutoSaveFormData(
                    null,
                    label,
                    value,
                    formId!!,
                    updatedTime,
                    owner
            )
            NorranexFormsDb.get(applicationContext).autoSaveFormDataDao().insert(data)
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CompletableObserver {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onError(e: Throwable) {
                        Timber.e(e)
                    }

                })

    }

    private fun showEmptyDraftDialog() {
        AlertDialog.Builder(this)
                .setPositiveButton("OK",null)
                .setTitle(R.string.dialog_title_warning)
                .setMessage("Fill up at least one field to save draft.")
                .create()
                .show()
    }

    /**
     * Returns the request unsubscribed; the caller chooses the schedulers and subscribes.
     */
    fun copyForm(): Single<CopyAppResponse> {
        return ServerApiImpl().copyFormAndTemplates(formId.toString(), formName,NorranexFormsUserCredentialsProvider().getUserInfo().id.toString())
    }

    /**
     * exit auto-saves, quietExit saves nothing, and exitAndSave writes both an auto-save and a
     * draft. In each case the callback runs right away, without waiting for the io-thread writes
     * to finish.
     */
    override fun exitFromForm(exit: () -> Unit): AppExitBehaviour {
        return  object : AppExitBehaviour {
            override fun exit(formValue: SFormValue) {
                saveFormData(formValue)
                exit.invoke()
            }

            override fun quietExit() {
                exit.invoke()
            }

            override fun exitAndSave(formValue: SFormValue) {
                saveFormData(formValue)
                saveDraft(formValue)
                exit.invoke()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == AUTO_SAVE_LIST_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A null Intent gives a null id and loads a fresh form. A missing extra gives -1,
                // which loadForm passes to getItem.
                val id = data?.getLongExtra("key_result_data_id", -1)
                loadForm(id)
            } else {
                loadForm()
            }
        } else {
            // Other request codes are left to the base activity.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        private const val FORM_APP_ID = "form_id_key"
        private const val FORM_NAME = "form_name_key"
        private const val IS_PREVIEW = "is_preview_key"
        private const val NOTIFICATION_ID_KEY = "notification_id_key"
        /**
         * Used only for saved state and never put into the launch intent.
         */
        private const val DRAFT_ID = "current_draft_id_key"
        // request code for picking an auto-saved entry
        private const val AUTO_SAVE_LIST_REQUEST_CODE = 166

        /**
         * The defaults match handleCreate: preview off, and notificationId -1 so that no
         * notification is cancelled.
         */
        fun intentFor(context: Context, formAppId: Long?, formName: String?, isPreviewKey: Boolean = false, notificationId: Int = -1) = Intent(context, LineralFormForTemplateActivity::class.java)
                .putExtra(FORM_APP_ID, formAppId)
                .putExtra(FORM_NAME, formName)
                .putExtra(IS_PREVIEW, isPreviewKey)
                .putExtra(NOTIFICATION_ID_KEY, notificationId)
    }

}
