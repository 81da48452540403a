/*
 * Password-reset screen that asks for an email, forwards it to the presenter and renders the
 * states the presenter requests. The email comes from the text field on either the reset button or
 * the keyboard's Done action. The presenter is attached once the views exist, and only then does
 * it fill in the initial email. Validation errors appear on the email input layout, and network or
 * server failures appear as snackbars.
 */
package com.solrafen.norranex.presentation.forgotpassword

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import com.google.android.material.snackbar.Snackbar
import com.norranex.forms.R
import com.solrafen.norranex.presentation.authentication.AuthenticationRouter
import com.solrafen.norranex.presentation.mvp.BaseMVPFragment
import com.solrafen.norranex.presentation.util.setInvisibly
import com.solrafen.norranex.presentation.util.setVisbility
import com.solrafen.norranex.presentation.util.showSnackBar

import kotlinx.android.synthetic.main.fragment_forgot.*

class ForgotPasswordFragment : BaseMVPFragment<ForgotPasswordContract.View, ForgotPasswordContract.Presenter>(),
    ForgotPasswordContract.View, TextView.OnEditorActionListener {

    companion object {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_forgot
    }

    override fun hideInstructions() {
        fragment_forgot_password_layout_email.isErrorEnabled = false
    }

    override fun onEditorAction(v: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
        // Only the Done action triggers a reset. Returning true consumes it, and any other action
        // falls through to default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onResetPasswordButtonClicked()
            return true
        }
        return false
    }

    private fun onResetPasswordButtonClicked() {
        presenter.onForgotPasswordClicked(fragment_forgot_password_edit_text_email.text?.trim()?.toString())
    }

    override fun hideKeyboard() {
        // Uses the fragment's root view token; if the view is already gone the token is null.
        with(context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager) {
            this.hideSoftInputFromWindow(view?.windowToken, 0)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        fragment_forgot_password_edit_text_email.setOnEditorActionListener(this)
        fragment_forgot_password_button_reset.setOnClickListener { onResetPasswordButtonClicked() }

        // Attaching after the listeners and views are ready lets the presenter immediately call
        // setEmail on this view.
        presenter.onAttach(this)
    }

    override fun setEmail(email: String?) {
        fragment_forgot_password_edit_text_email.setText(email)
    }

    override fun setProgressIndicator(show: Boolean) {
        progress_bar.setVisbility(show)
    }

    override fun showAll(show: Boolean) {
        // The flag is inverted for setInvisibly: showAll(true) calls setInvisibly(false).
        if (show) forgot_group.setInvisibly(false) else forgot_group.setInvisibly(true)
    }

    override fun showInstructions(errorCode: Int) {
        when (errorCode) {
            // Code 2 shows the empty-email message and code 64 the format message; any other code
            // leaves the field without an error.
            2 -> fragment_forgot_password_layout_email.error = resources.getString(R.string.empty_email)
            64 -> fragment_forgot_password_layout_email.error = resources.getString(R.string.incorrect_email_format)
        }
    }

    override fun showNoNetworkError() {
        // Copied into a local so the nullable view property can be smart-cast after the null
        // check.
        val view = view
        if (view != null)
            view.showSnackBar(resources.getString(R.string.no_connection), Snackbar.LENGTH_LONG)
    }

    override fun showServerError() {
        val view = view
        if (view != null)
            view.showSnackBar("Server error", Snackbar.LENGTH_LONG)
    }

    override fun backToLoginScreen() {
        (activity as? AuthenticationRouter)?.backToLoginScreen()
    }
}
