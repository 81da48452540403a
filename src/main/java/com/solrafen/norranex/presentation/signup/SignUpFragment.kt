/*
 * Shows the sign-up form and carries out the presenter's view calls. A click on the button reads
 * both fields, trimmed, and hands them to the presenter. The presenter answers by setting field
 * errors, toggling the progress bar and the form group, showing snackbars, hiding the keyboard, or
 * asking the host activity to open the home screen. Calls that find no view do nothing.
 */
package com.solrafen.norranex.presentation.signup

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ProgressBar

import androidx.constraintlayout.widget.Group

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.norranex.forms.R
import com.solrafen.norranex.presentation.authentication.AuthenticationRouter
import com.solrafen.norranex.presentation.mvp.BaseMVPFragment
import com.solrafen.norranex.presentation.util.setInvisibly
import com.solrafen.norranex.presentation.util.setVisbility
import com.solrafen.norranex.presentation.util.showSnackBar

class SignUpFragment : BaseMVPFragment<SignUpContract.View, SignUpContract.Presenter>(), SignUpContract.View {

    override fun getLayoutId(): Int = R.layout.fragment_signup

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Button>(R.id.fragment_signup_button_login).setOnClickListener {
            val email = view.findViewById<TextInputEditText>(R.id.fragment_signup_edit_text_email).text?.toString()?.trim()
            val password = view.findViewById<TextInputEditText>(R.id.fragment_signup_edit_text_password).text?.toString()?.trim()
            presenter.onSignUpClicked(email, password)
        }
        // The presenter is attached only after the click listener is set; it reaches this fragment
        // through its view, cast to SignUpContract.View.
        presenter.onAttach(this)
    }

    // errors: 2 empty e-mail, 0x40 invalid e-mail, 0x10 missing password, 0x20 password too short
    override fun showInstructions(errors: Int) {
        val emailLayout = requireView().findViewById<TextInputLayout>(R.id.fragment_signup_input_layout_login)
        val passwordLayout = requireView().findViewById<TextInputLayout>(R.id.fragment_signup_input_layout_password)
        if (errors and 2 == 2) {
            emailLayout.error = getString(R.string.empty_email)
        }
        // Each bit is checked on its own, and a later check overwrites an earlier message on the
        // same layout: errors 0x42 shows only the invalid-address text, 0x30 shows only the
        // too-short text, and 0x12 sets a message on both layouts.
        if (errors and 0x40 == 0x40) {
            emailLayout.error = getString(R.string.validEmailAddressMessage)
        }
        if (errors and 0x10 == 0x10) {
            passwordLayout.error = getString(R.string.passwordNeededMessage)
        }
        if (errors and 0x20 == 0x20) {
            passwordLayout.error = getString(R.string.password_too_short)
        }
    }

    override fun hideInstructions() {
        // Turning errors off clears both messages; the next showInstructions turns them back on by
        // setting error text.
        requireView().findViewById<TextInputLayout>(R.id.fragment_signup_input_layout_login).isErrorEnabled = false
        requireView().findViewById<TextInputLayout>(R.id.fragment_signup_input_layout_password).isErrorEnabled = false
    }

    override fun setProgressIndicator(show: Boolean) {
        view?.findViewById<ProgressBar>(R.id.progress_bar)?.setVisbility(show)
    }

    override fun showAll(show: Boolean) {
        view?.findViewById<Group>(R.id.sing_up_group)?.setInvisibly(!show)
    }

    /**
     * Nothing happens if the host activity is not an AuthenticationRouter.
     */
    override fun returnResult() {
        (activity as? AuthenticationRouter)?.openHomeScreen()
    }

    override fun showApiError(msg: String) {
        view?.showSnackBar(msg, Snackbar.LENGTH_LONG)
    }

    override fun showNoNetworkError() {
        view?.showSnackBar(R.string.no_connection, Snackbar.LENGTH_LONG)
    }

    override fun showUnknownError() {
        view?.showSnackBar(R.string.server_error, Snackbar.LENGTH_LONG)
    }

    override fun hideKeyboard() {
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(view?.windowToken, 0)
    }
}
