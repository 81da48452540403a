/*
 * Shows the e-mail and password login form and passes its actions to a LoginContract.Presenter,
 * which drives the screen back through the View methods here: error hints, the progress bar, the
 * form group's visibility, snackbars and navigation. Login is started by the button or by Done on
 * the password keyboard, and both send the two trimmed fields. Forgot-password sends only the
 * e-mail. Navigation reaches the host activity only when it implements AuthenticationRouter.
 */
package com.solrafen.norranex.presentation.login

import android.content.Context
import android.graphics.Typeface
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
import kotlinx.android.synthetic.main.fragment_login.*

class LoginFragment : BaseMVPFragment<LoginContract.View, LoginContract.Presenter>(), LoginContract.View,
    TextView.OnEditorActionListener {

    override fun getLayoutId() = R.layout.fragment_login


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        fragment_login_edit_text_password.apply {
            typeface = Typeface.SANS_SERIF
            setOnEditorActionListener(this@LoginFragment)
        }
        fragment_login_button_forgot_password
            .setOnClickListener { onForgotPasswordClicked() }
        fragment_login_button_login
            .setOnClickListener { onLoginButtonClicked() }
        // The presenter is attached last, so any call it makes back into the view finds the
        // listeners already wired.
        presenter.onAttach(this)
    }

    // errors is a bit mask of validation failures: 2 empty e-mail, 0x40 invalid e-mail, 0x10 missing password
    override fun showInstructions(errors: Int) {
        // Each bit is tested on its own, so several hints can show at once. Both 2 and 0x40 write
        // the login field, and when both are set the invalid-address text wins because it is
        // assigned later. For errors = 0x50, the login field shows the invalid-address text and
        // the password field shows the password-needed text.
        if (errors and 2 == 2) {
            fragment_login_input_layout_login.error = resources.getString(R.string.empty_email)
        }
        if (errors and 0x40 == 0x40) {
            fragment_login_input_layout_login.error = resources.getString(R.string.validEmailAddressMessage)
        }
        if (errors and 0x10 == 0x10) {
            fragment_login_input_layout_password.error = resources.getString(R.string.passwordNeededMessage)
        }
    }

    override fun hideInstructions() {
        fragment_login_input_layout_login.isErrorEnabled = false
        fragment_login_input_layout_password.isErrorEnabled = false
    }

    override fun setProgressIndicator(show: Boolean) {
        progress_bar.setVisbility(show)
    }

    override fun showAll(show: Boolean) {
        login_group.setInvisibly(!show)
    }

    override fun returnResult() {
        // When the host activity is not an AuthenticationRouter, nothing happens.
        if (activity is AuthenticationRouter) {
            (activity as AuthenticationRouter).openHomeScreen()
        }
    }

    override fun showApiError(msg: String) {
        // view is null once the fragment's view is gone, and in that case the message is dropped.
        view?.showSnackBar(msg, Snackbar.LENGTH_LONG)
    }

    override fun showNoNetworkError() {
        view?.showSnackBar(R.string.no_connection, Snackbar.LENGTH_LONG)
    }

    override fun showUnknownError() {
        view?.showSnackBar(R.string.server_error, Snackbar.LENGTH_LONG)
    }

    override fun openForgotScreen(email: String?) {
        if (activity is AuthenticationRouter) {
            (activity as AuthenticationRouter).openForgotScreen(email)
        }
    }

    override fun hideKeyboard() {
        (context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view?.windowToken, 0)
    }

    private fun onLoginButtonClicked() {
        val email = fragment_login_edit_text_email.text?.toString()?.trim()
        // The password is trimmed as well, so leading and trailing spaces never reach the
        // presenter.
        val password = fragment_login_edit_text_password.text?.toString()?.trim()
        presenter.onLoginClicked(email, password)
    }

    private fun onForgotPasswordClicked() {
        val email = fragment_login_edit_text_email.text?.toString()?.trim()
        presenter.onForgotPasswordClicked(email)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Done submits the same way as the login button and returns true to consume the action.
        // Any other action returns false, so default handling still applies.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onLoginButtonClicked()
            return true
        }
        return false
    }

    companion object
}
