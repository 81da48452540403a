/*
 * Shows one form for preview. The id and name come from the launch intent built by intentFor. The
 * form's configuration loads on an IO thread, and the first configured tab is then opened through
 * the app-wide form manager. The id and name are kept across recreation through the saved-state
 * bundle. The retry button runs the same load again.
 */
package com.solrafen.norranex.presentation.forms

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.norranex.R
import com.solrafen.norranex.common.GlobalApplication
import com.solrafen.norranex.config.controls.Control
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FormForPreviewActivity : BaseFormsActivity() {

    var formId: Long? = null
    var formName: String? = null

    override fun handleCreate(extras: Bundle) {
        // getLong returns 0 for a missing key, so formId is never null after this, which the !! in
        // loadForm depends on.
        formId = extras.getLong(FORM_APP_ID)
        formName = extras.getString(FORM_NAME)
        loadForm()
        findViewById<Button>(R.id.retry_btn_tab).setOnClickListener { loadForm() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // formId is written only when it is set, and restoreState reads it back with getLong,
        // which gives 0 if it is absent.
        formId?.let { outState.putLong(FORM_APP_ID, it) }
        outState.putString(FORM_NAME, formName)
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            formId = savedInstanceState.getLong(FORM_APP_ID)
            formName = savedInstanceState.getString(FORM_NAME)
        }
    }

    private fun loadForm() {
        showProgress()
        val disposable = loadConfig(formId!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideProgress()
                    GlobalApplication.getInstance().appConfig?.let { config ->
                        val controlId = (config.tabs[0] as Control).controlId
                        GlobalApplication.getInstance().appFormManager.addTab(controlId)
                        GlobalApplication.getInstance().appFormManager.changeTab(controlId)
                    }
                }, {
                    hideProgress()
                    handleError(it)
                })
        compositeDisposable.add(disposable)
    }

    /**
     * Leaving a preview runs exit at once and reports no exit behaviour.
     */
    override fun exitFromForm(exit: () -> Unit): AppExitBehaviour? {
        exit.invoke()
        return null
    }

    companion object {
        private const val FORM_APP_ID = "form_id_key"
        private const val FORM_NAME = "form_name_key"

        fun intentFor(context: Context, appId: Long, formName: String): Intent =
            Intent(context, FormForPreviewActivity::class.java)
                .putExtra(FORM_APP_ID, appId)
                .putExtra(FORM_NAME, formName)
    }

}
