/*
 * Presents the sign-in choices and drives the Google and Facebook sign-in flows for its presenter.
 * onViewCreated sets up the Google client and the Facebook login manager, wires the four buttons
 * to presenter calls, and only then attaches the view. The presenter asks the view to launch a
 * provider, and the result comes back through onActivityResult or the Facebook callbacks. It is
 * handed to the presenter, which answers with view calls for progress, errors or navigation.
 * Navigation calls go to the hosting activity through AuthenticationRouter.
 */
package com.solrafen.norranex.presentation.authentication

import android.accounts.Account
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.DefaultAudience
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.GoogleAuthException
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.snackbar.Snackbar
import com.norranex.forms.R
import com.solrafen.norranex.presentation.mvp.BaseMVPFragment
import com.solrafen.norranex.presentation.util.setVisbility
import com.solrafen.norranex.presentation.util.showSnackBar

import java.io.IOException

import timber.log.Timber

class AuthenticationFragment : BaseMVPFragment<AuthenticationContract.View, AuthenticationContract.Presenter>(),
        AuthenticationContract.View, FacebookCallback<LoginResult> {

    companion object {
        // Request code for the Google sign-in activity result
        private const val RC_SIGN_IN_WITH_GOOGLE = 9001
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_authentication
    }

    /**
     * Set in onViewCreated; openGoogleSignIn must not run before then, or the lateinit access
     * throws.
     */
    private lateinit var client: GoogleSignInClient

    /**
     * Collects Facebook activity results. onActivityResult forwards Facebook request codes here,
     * and it calls the FacebookCallback methods this fragment implements.
     */
    private lateinit var callbackManager: CallbackManager

    private lateinit var fbLoginManager: LoginManager

    /**
     * Returns the shared Facebook LoginManager set to an audience of NONE and the rerequest auth
     * type, which asks the user again for permissions they declined earlier.
     */
    private fun getLoginManager(): LoginManager {
        val instance = LoginManager.getInstance()
        instance.setDefaultAudience(DefaultAudience.NONE)
        instance.setAuthType("rerequest")
        return instance
    }

    /**
     * Each of the three FacebookCallback methods only forwards the outcome to the presenter.
     */
    override fun onCancel() {
        presenter.cancelFacebookSignIn()
    }

    override fun onError(error: FacebookException) {
        presenter.errorFacebookSignIn(error)
    }

    override fun onSuccess(result: LoginResult) {
        presenter.handleSignInWithFacebookResult(result)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Asks Google for a server auth code for the web client ID, plus the user's email and
        // profile.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(getString(R.string.default_web_client_id))
                .requestEmail()
                .requestProfile()
                .build()

        client = GoogleSignIn.getClient(context!!, gso)
        // Signing out of both providers each time the view is created drops any earlier session,
        // so a new sign-in does not reuse the previous account.
        client.signOut()

        callbackManager = CallbackManager.Factory.create()

        fbLoginManager = getLoginManager().apply {
            logOut()
            registerCallback(callbackManager, this@AuthenticationFragment)
        }


        view.findViewById<AppCompatButton>(R.id.fragment_auth_create_account).setOnClickListener {
            presenter.onSingUpClicked()
        }

        view.findViewById<AppCompatButton>(R.id.fragment_auth_email).setOnClickListener {
            presenter.onSingInClicked()
        }

        view.findViewById<AppCompatButton>(R.id.fragment_auth_google).setOnClickListener {
            presenter.onSignInWithGoogleClicked()
        }

        view.findViewById<AppCompatButton>(R.id.fragment_auth_facebook).setOnClickListener {
            presenter.onSignInWithFacebookClicked()
        }

        // The view is attached last, so any presenter call that reaches the Google client or the
        // login manager finds them initialized.
        presenter.onAttach(this)
    }


    /**
     * Any non-OK result is logged and dropped before the request code is checked. An OK result
     * goes to the presenter for Google's code, to the callback manager for a Facebook code, and is
     * ignored otherwise.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            Timber.e("error for code = $requestCode")
            return
        }
        if (requestCode == RC_SIGN_IN_WITH_GOOGLE) {
            presenter.handleSignInWithGoogleResult(data)
        } else if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun openFacebookSignIn() {
        // Requests the email and public_profile permissions; the outcome arrives through
        // onActivityResult and the callback manager.
        fbLoginManager.logInWithReadPermissions(this, listOf("email", "public_profile"))
    }

    override fun openGoogleSignIn() {
        startActivityForResult(client.signInIntent, RC_SIGN_IN_WITH_GOOGLE)
    }

    /**
     * Routing goes through the host activity; if it is not an AuthenticationRouter, the call does
     * nothing.
     */
    override fun openSignInScreen() {
        (activity as? AuthenticationRouter)?.openSignInScreen()
    }

    override fun openSignUpScreen() {
        (activity as? AuthenticationRouter)?.openSignUpScreen()
    }

    /**
     * A finished sign-in is reported to the router as a request for the home screen.
     */
    override fun returnResult() {
        (activity as? AuthenticationRouter)?.openHomeScreen()
    }

    /**
     * Needs the view to exist; a call after onDestroyView throws at view!!.
     */
    override fun setProgressIndicator(active: Boolean) {
        val progressBar = view!!.findViewById<ProgressBar>(R.id.progress_bar)
        progressBar.setVisbility(active)
    }

    /**
     * Walks every direct child of layout_root and passes the opposite flag to progress bars. For
     * example, showAll(false) gives the buttons false and the progress bar true.
     */
    override fun showAll(visible: Boolean) {
        val childCount = view!!.findViewById<ConstraintLayout>(R.id.layout_root).childCount
        for (index in 0 until childCount) {
            val childView = view!!.findViewById<ConstraintLayout>(R.id.layout_root).getChildAt(index)
            val toShow = when (childView) {
                is ProgressBar -> !visible
                else -> visible
            }
            childView.setVisbility(toShow)
        }
    }

    override fun showApiError(msg: String) {
        view?.showSnackBar(msg, Snackbar.LENGTH_LONG)
    }

    override fun showOauthErrorAlert() {
        AlertDialog.Builder(activity)
                .setMessage(R.string.sing_in_authentication_error)
                .setPositiveButton(R.string.sing_in_ok, null)
                .show()
    }

    override fun showUnknownError() {
        view?.showSnackBar(R.string.server_error, Snackbar.LENGTH_LONG)
    }


    /**
     * GoogleAuthUtil.getToken blocks on the network, so callers must run this off the main thread;
     * failures surface as GoogleAuthException or IOException.
     */
    @Throws(GoogleAuthException::class, IOException::class)
    override fun getGoogleAccessToken(account: Account, scope: String): String {
        return GoogleAuthUtil.getToken(
                context!!.applicationContext, account, scope, Bundle())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
