/*
 * Collects feedback from two spinners and a text field and sends it to the server with the current
 * user's email and name. A tap on the send button hides the keyboard, validates, and sends the
 * request on an IO thread while a progress dialog blocks the screen. The request's subscription is
 * held in a CompositeDisposable that is cleared in onDestroy. On success the form layout is
 * swapped for a success layout, and "send another message" swaps them back.
 */
package com.solrafen.norranex.presentation.feedback

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.norranex.R
import com.norranex.forms.R as FormsR
import com.solrafen.norranex.application.NorranexFormsUserCredentialsProvider
import com.solrafen.norranex.datalayer.remote.ServerApiImpl
import com.solrafen.norranex.presentation.util.setupActionBar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class FeedbackActivity : AppCompatActivity() {

    /**
     * Holds the in-flight send request so onDestroy can dispose it and its progress dialog is
     * dismissed through doOnDispose.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FormsR.layout.activity_feedback)
        // The toolbar's up arrow is enabled here and routed to back navigation in
        // onSupportNavigateUp.
        setupActionBar(FormsR.id.content_toolbar) {
            setDisplayHomeAsUpEnabled(true)
            setTitle(getString(FormsR.string.feedback_tab_name))
        }

        findViewById<Button>(R.id.send_message_button)
            .setOnClickListener {
                hideKeyboard()
                sendMessage()
            }

        findViewById<Button>(R.id.button_send_another_message)
            .setOnClickListener {
                // Only visibility changes, so the previous spinner choices and message text remain
                // in the form when it is shown again.
                findViewById<ConstraintLayout>(R.id.feedback_success_layout).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.feedback_form_layout).visibility = View.VISIBLE
            }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Treats the toolbar up arrow exactly like the system back button and reports the event as
        // handled.
        onBackPressed()
        return true
    }

    override fun onDestroy() {
        // Clearing disposes a request that is still running, which fires doOnDispose and dismisses
        // the progress dialog before the window goes away.
        compositeDisposable.clear()
        super.onDestroy()
    }

    private fun sendMessage() {
        // validate shows its own error dialog, so nothing more is shown here when it fails.
        if (!validate()) {
            return
        }
        // Email and name come from the stored credentials rather than the form, so the user cannot
        // edit them on this screen.
        val userInfo = NorranexFormsUserCredentialsProvider().userInfo
        val like = findViewById<Spinner>(R.id.what_i_like_spinner).selectedItem.toString()
        val dislike = findViewById<Spinner>(R.id.what_i_dislike_spinner).selectedItem.toString()
        val msg = findViewById<EditText>(R.id.feedback_text).text.toString()
        val email = userInfo.email
        val userName = userInfo.name

        // The dialog must be dismissed on every exit path: success, error, and disposal each
        // dismiss it below.
        val progressDialog: ProgressDialog =
            ProgressDialog.show(this, null, resources.getString(FormsR.string.please_wait))

        // request
        compositeDisposable.add(
            ServerApiImpl().sendFeedback(
                like,
                dislike,
                msg,
                email,
                userName
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose { progressDialog.dismiss() }
                .subscribe({
                    // Hides the form and shows the success layout, which is reversed by the "send
                    // another message" button.
                    progressDialog.dismiss()
                    findViewById<ConstraintLayout>(R.id.feedback_form_layout).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.feedback_success_layout).visibility = View.VISIBLE
                }) {
                    progressDialog.dismiss()
                    // Shows the throwable's message verbatim in a dialog without a title or
                    // buttons.
                    showError(it)
                })
    }

    private fun showValidationError() {
        AlertDialog.Builder(this)
            .setTitle(FormsR.string.error_dialog_title)
            .setMessage(resources.getString(FormsR.string.feedback_validation_error))
            .setPositiveButton(FormsR.string.button_ok, null)
            .create()
            .show()
    }

    private fun showError(throwable: Throwable) {
        AlertDialog.Builder(this)
            .setMessage(throwable.message)
            .create()
            .show()
    }

    private fun validate(): Boolean {
        val like = findViewById<Spinner>(R.id.what_i_like_spinner).selectedItem.toString()
        val dislike = findViewById<Spinner>(R.id.what_i_dislike_spinner).selectedItem.toString()
        val msg = findViewById<EditText>(R.id.feedback_text).text.toString()
        // An empty string in either spinner or in the text field fails validation; whitespace-only
        // text passes because it is not trimmed.
        if (like.isEmpty() || dislike.isEmpty() || msg.isEmpty()) {
            showValidationError()
            return false
        }
        return true
    }

    fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view = currentFocus
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(this)
        }
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
