/*
 * Opens a form chosen from a template, first checking the local database for autosaved copies of
 * it and either offering them in a list or loading the form directly. loadForm builds the starting
 * value off the main thread, using an autosaved value when an id is given and an empty value keyed
 * to the first tab otherwise, then pushes the form onto the app-wide form manager. Leaving the
 * form can write an autosave row and can insert or update a draft. currentDraftId is the shared
 * state that makes repeated draft saves reuse one row, and it is kept across recreation through
 * the instance state bundle.
 */
package com.solrafen.norranex.presentation.forms

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

import com.norranex.forms.R
import com.solrafen.norranex.application.NorranexFormsUserCredentialsProvider
import com.solrafen.norranex.common.GlobalApplication
import com.solrafen.norranex.config.UserLoginInfo
import com.solrafen.norranex.config.values.SFormValue
import com.solrafen.norranex.datalayer.local.NorranexFormsDb
import com.solrafen.norranex.datalayer.local.entities.AutoSaveFormData
import com.solrafen.norranex.datalayer.local.entities.DraftReport
import com.solrafen.norranex.navigation.NavigationAction
import com.solrafen.norranex.presentation.autosaveformdata.AutoSaveFormDataActivity
import com.solrafen.norranex.presentation.forms.linear.FormPresenter

import io.reactivex.Completable
import io.reactivex.CompletableObserver
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import timber.log.Timber

class FormForTemplateActivity : BaseFormsActivity() {
    companion object {
        private const val FORM_APP_ID = "form_id_key"
        private const val FORM_NAME = "form_name_key"
        private const val NOTIFICATION_ID_KEY = "notification_id_key"
        private const val CURRENT_DRAFT_ID = "current_draft_id_key"
        private const val AUTO_SAVE_LIST_REQUEST_CODE = 166

        /**
         * The notificationId default of -1 means no notification; handleCreate cancels a
         * notification only for other values.
         */
        fun intentFor(context: Context, formId: Long, formName: String, notificationId: Int = -1): Intent {
            val intent = Intent(context, FormForTemplateActivity::class.java)
            intent.putExtra(FORM_APP_ID, formId)
            intent.putExtra(FORM_NAME, formName)
            intent.putExtra(NOTIFICATION_ID_KEY, notificationId)
            return intent
        }
    }

    /**
     * Null until the first draft insert, then the row id that insert returned, so later draft
     * saves update that row instead of adding new ones.
     */
    private var currentDraftId: Long? = null
    var formId: Long? = null
    var formName: String? = null

    /**
     * currentDraftId is read only when its key is present, so a draft that was never saved stays
     * null rather than becoming 0 from getLong's default.
     */
    override fun restoreState(bundle: Bundle?) {
        if (bundle != null) {
            formId = bundle.getLong(FORM_APP_ID)
            formName = bundle.getString(FORM_NAME)
            if (bundle.containsKey(CURRENT_DRAFT_ID)) currentDraftId = bundle.getLong(CURRENT_DRAFT_ID)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        currentDraftId?.let { outState.putLong(CURRENT_DRAFT_ID, it) }
        formId?.let { outState.putLong(FORM_APP_ID, it) }
        outState.putString(FORM_NAME, formName)
    }

    /**
     * formId must be set before checkAutoSaveData runs, because that query and loadForm both
     * dereference it with !!; a missing extra gives getLong's default of 0.
     */
    override fun handleCreate(extras: Bundle) {
        val notificationId = extras.getInt(NOTIFICATION_ID_KEY, -1)
        if (notificationId != -1) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(notificationId)
        }

        formId = extras.getLong(FORM_APP_ID)
        formName = extras.getString(FORM_NAME)

        checkAutoSaveData()

        // Retrying always loads the form without an autosave id, so it starts from an empty value.
        findViewById<Button>(com.norranex.R.id.retry_btn_tab).setOnClickListener { loadForm() }
    }

    /**
     * Counts autosave rows for this form on the io scheduler; a count above zero shows the dialog,
     * zero or any query error goes straight to loadForm.
     */
    private fun checkAutoSaveData() {
        val single = Single.create<Boolean> { emitter ->
            val autoSaveCount = NorranexFormsDb.get(applicationContext).autoSaveFormDataDao().getCount(formId!!)
            // Skips emitting when the subscriber has already been disposed.
            if (!emitter.isDisposed) {
                emitter.onSuccess(autoSaveCount > 0)
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        val disposable = single.subscribe(Consumer { hasAutoSaveData ->
            if (hasAutoSaveData) {
                showAutoSaveDialog()
            } else {
                loadForm()
            }
        }, Consumer {
            Timber.e(it)
            loadForm()
        })
        compositeDisposable.add(disposable)
    }

    private fun showAutoSaveList() {
        val userId = NorranexFormsUserCredentialsProvider().userInfo.id.toLong()
        startActivityForResult(AutoSaveFormDataActivity.intentFor(this, userId, formId!!), AUTO_SAVE_LIST_REQUEST_CODE)
    }

    /**
     * The cancel button and dismissing the dialog both load an empty form; only the yes button
     * opens the autosave list.
     */
    private fun showAutoSaveDialog() {
        AlertDialog.Builder(this)
            .setNegativeButton(R.string.dialog_button_cancel) { dialog, i ->
                loadForm()
            }
            .setPositiveButton(R.string.dialog_button_yes) { dialog, i -> showAutoSaveList() }
            .setOnCancelListener { loadForm() }
            .setTitle(R.string.dialog_title_autofill)
            .setMessage(R.string.dialog_autofill_message)
            .create()
            .show()
    }

    /**
     * exit writes an autosave row, exitAndSave writes an autosave row and a draft, and quietExit
     * writes nothing. Both saves subscribe and return at once, so exit() runs before the database
     * writes finish.
     */
    override fun exitFromForm(exit: () -> Unit): AppExitBehaviour {
        return object : AppExitBehaviour {
            override fun exit(formValue: SFormValue) {
                saveFormData(formValue)
                exit()
            }

            override fun exitAndSave(formValue: SFormValue) {
                saveFormData(formValue)
                saveDraft(formValue)
                exit()
            }

            override fun quietExit() {
                exit()
            }
        }
    }

    /**
     * The timestamp is taken once on the calling thread so the row's date and its title describe
     * the same moment. This subscription is not added to compositeDisposable, and errors are only
     * logged.
     */
    fun saveFormData(value: SFormValue) {
        val millis = System.currentTimeMillis()

        val date = Date(millis)

        val userInfo = NorranexFormsUserCredentialsProvider().userInfo
        val owner = AutoSaveFormData.Owner(userInfo.userGuid, userInfo.id.toLong())
        Completable.fromAction {
            // hh is a 12-hour field, so the pattern carries an AM/PM marker: 14:05 appears as
            // "02:05 PM". The date uses the device's default time zone.
            val title = "Autosaved on ${SimpleDateFormat("MM/dd/yy, hh:mm a", Locale.US).format(date)}"
            val autoSaveFormData = AutoSaveFormData(
                null,
                title,
                value,
                formId!!,
                date,
                owner
            )

            NorranexFormsDb.get(applicationContext)
                .autoSaveFormDataDao()
                .insert(autoSaveFormData)

        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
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
     * Same draft write as insertOrUpdateDraft but without user feedback; success is ignored and
     * failures are only logged.
     */
    fun saveDraft(value: SFormValue) {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))

        val userInfo = NorranexFormsUserCredentialsProvider().userInfo
        saveDraft(value, userInfo, calendar)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CompletableObserver {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onComplete() {

                }

                override fun onError(e: Throwable) {
                    Timber.e(e)
                }
            })
    }

    /**
     * Shows the messageId string on success or the exception's message on failure; the
     * subscription is held in compositeDisposable.
     */
    fun insertOrUpdateDraft(value: SFormValue, @StringRes messageId: Int) {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))

        val userInfo = NorranexFormsUserCredentialsProvider().userInfo
        compositeDisposable.add(
            saveDraft(value, userInfo, calendar)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Action { Toast.makeText(this, getString(messageId), Toast.LENGTH_LONG).show() },
                    Consumer { Toast.makeText(this, it.message, Toast.LENGTH_LONG).show() })
        )
    }

    /**
     * The synchronized block serialises concurrent saves on io threads, so two saves cannot both
     * see a null currentDraftId and insert two rows for one form.
     */
    private fun saveDraft(value: SFormValue, info: UserLoginInfo, calendar: Calendar): Completable {
        return Completable.fromAction { synchronized(this) {
            val owner = DraftReport.Owner(info.userGuid, info.id.toLong(), info.name, info.email)
            // The draft carries currentDraftId, which is null for the first insert and the stored
            // row id for every update.
            val draft = DraftReport(
                currentDraftId,
                "",
                value,
                formName!!,
                formId!!.toString(),
                calendar.time,
                owner,
                false
            )

            val draftsReportDao = NorranexFormsDb.get(applicationContext).draftsReportDao()

            // The first save inserts a new draft; later saves update the same one
            if (currentDraftId == null) {
                // Storing the returned id here is what turns every later call into an update of
                // the same row.
                currentDraftId = draftsReportDao.insert(draft)
            } else {
                draftsReportDao.update(draft)
            }
        } }
    }

    /**
     * With dataId null, or when getItem returns nothing for it, the form starts from SFormValue
     * built on the first tab's controlId.
     */
    private fun loadForm(dataId: Long? = null) {
        showProgress()

        // The starting value is built only after loadConfig succeeds; a failure there reaches
        // handleError instead.
        val single = loadConfig(formId!!).map { config ->
            val tabId = GlobalApplication.instance.appConfig?.tabs?.get(0)?.controlId
            if (dataId != null) {
                NorranexFormsDb.get(applicationContext).autoSaveFormDataDao().getItem(dataId)?.value
            } else {
                null
            } ?: SFormValue(tabId)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        val disposable = single.subscribe(Consumer { value ->
            hideProgress()
            // When there is no first-tab controlId nothing is pushed, but checkTrial still runs.
            GlobalApplication.instance.appConfig?.tabs?.get(0)?.controlId?.let {
                // The form's fragment builds its presenter from these launch arguments.
                val args = Bundle()
                args.putSerializable("presenter_class", FormPresenter::class.java)
                args.putString("controlId", it)
                args.putString("title_key", formName)
                args.putLong("form_id_key", formId!!)
                args.putBoolean("is_preview_key", false)
                // The tab is registered and made default before pushForm, which opens it with the
                // chosen value and the launch arguments.
                GlobalApplication.instance.appFormManager.addTab(it)
                GlobalApplication.instance.appFormManager.setDefaultTab(it)
                GlobalApplication.instance.appFormManager.pushForm(it, value, NavigationAction.DEFAULT, args)
            }
            checkTrial()
        }, Consumer {
            hideProgress()
            handleError(it)
        })
        compositeDisposable.add(disposable)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // AUTO_SAVE_LIST_REQUEST_CODE marks the result of the autosave list started in showAutoSaveList.
        if (AUTO_SAVE_LIST_REQUEST_CODE == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // A missing extra gives -1 and a null intent gives null; for null, loadForm starts
                // from an empty value.
                loadForm(data?.getLongExtra("key_result_data_id", -1))
            } else {
                loadForm()
            }
        } else {
            // Results for any other request code are left to the base class.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
