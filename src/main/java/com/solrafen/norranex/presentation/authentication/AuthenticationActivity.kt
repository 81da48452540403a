/*
 * Hosts the sign-in flow. It shows a start fragment, and when a router method is called it swaps
 * in the login, sign-up or password-reset fragment on the back stack. Each fragment gets its
 * presenter as it attaches, and a back stack listener keeps the toolbar title in step with
 * whatever fragment is in the container. Forms passed in through intentFor are held until
 * openHomeScreen, which queues background jobs for them under the signed-in user's ID before
 * starting the home screen.
 */
package com.solrafen.norranex.presentation.authentication

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.norranex.forms.R
import com.solrafen.norranex.application.NorranexFormsUserCredentialsProvider
import com.solrafen.norranex.presentation.forgotpassword.ForgotPasswordFragment
import com.solrafen.norranex.presentation.forgotpassword.ForgotPasswordPresenter
import com.solrafen.norranex.presentation.home.HomeActivityLoggedIn
import com.solrafen.norranex.presentation.login.LoginFragment
import com.solrafen.norranex.presentation.login.LoginPresenter
import com.solrafen.norranex.presentation.signup.SignUpFragment
import com.solrafen.norranex.presentation.signup.SignUpPresenter
import com.solrafen.norranex.presentation.util.CopyForm
import com.solrafen.norranex.presentation.util.CopyFormJobService
import com.solrafen.norranex.presentation.util.MoveRecognitionFormJobService
import com.solrafen.norranex.presentation.util.RecognitionForm
import com.solrafen.norranex.presentation.util.replaceFragmentInActivity
import com.solrafen.norranex.presentation.util.replaceFragmentInActivityAndAddStack
import com.solrafen.norranex.presentation.util.setupActionBar

import io.reactivex.disposables.CompositeDisposable

import org.parceler.Parcels

class AuthenticationActivity : AppCompatActivity(), AuthenticationRouter {

    companion object {

        private const val KEY_COPY_FORM = "key_copy_form"
        private const val KEY_RECOGNITION_FORM = "key_recognition_form"

        /**
         * Builds the launch intent. Each form is wrapped with Parceler and added only when it is
         * non-null, so a plain intentFor(context) carries no extras.
         */
        fun intentFor(context: Context, copyForm: CopyForm? = null, recognitionForm: RecognitionForm? = null): Intent {
            val intent = Intent(context, AuthenticationActivity::class.java)
            copyForm?.let {
                intent.putExtra(KEY_COPY_FORM, Parcels.wrap(copyForm))
            }
            recognitionForm?.let {
                intent.putExtra(KEY_RECOGNITION_FORM, Parcels.wrap(recognitionForm))
            }
            return intent
        }
    }

    /**
     * One composite disposable is handed to every presenter created in onCreate, so their
     * subscriptions are grouped in one place.
     */
    private val disposable = CompositeDisposable()
    /**
     * This single provider is shared by the login, sign-up and start-screen presenters;
     * openHomeScreen builds its own separate instance instead.
     */
    private val credentialsProvider = NorranexFormsUserCredentialsProvider()
    /**
     * Both forms are set from the launch intent in onCreate and are used only in openHomeScreen.
     */
    private var copyForm: CopyForm? = null
    private var recognitionForm: RecognitionForm? = null

    /**
     * Maps the fragment's type to a title string; any other fragment, including
     * AuthenticationFragment, falls back to the app label.
     */
    private fun changedActionBar(frag: Fragment) {
        val title = when (frag) {
            is LoginFragment -> R.string.sing_in_tab_name
            is SignUpFragment -> R.string.sign_up_tab_name
            is ForgotPasswordFragment -> R.string.forgot_password_tab_name
            else -> R.string.app_label
        }

        supportActionBar?.setTitle(title)
    }

    /**
     * Runs after each back stack push or pop and retitles the toolbar from the fragment now in the
     * container; it does nothing if the container is empty.
     */
    private val backStackChangedListener = FragmentManager.OnBackStackChangedListener {
        val frag = supportFragmentManager.findFragmentById(R.id.fragment_container)
        frag?.let {
            changedActionBar(frag)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Every presenter shares this activity's disposable, and the sign-in presenters share one
        // credentials provider. The listener comes first, because fragments restored after a
        // recreation attach during super.onCreate.
        supportFragmentManager.addFragmentOnAttachListener { _, fragment ->
            when (fragment) {
                is LoginFragment -> fragment.attachPresenter(LoginPresenter(disposable, credentialsProvider))
                is SignUpFragment -> fragment.attachPresenter(SignUpPresenter(disposable, credentialsProvider))
                is ForgotPasswordFragment -> fragment.attachPresenter(ForgotPasswordPresenter(disposable))
                is AuthenticationFragment -> fragment.attachPresenter(AuthenticationPresenter(disposable, credentialsProvider))
            }
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication)
        setupActionBar(R.id.toolbar_authentication) {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }


        // Reads the optional forms from the launch intent so openHomeScreen can queue work for
        // them after sign-in.
        intent?.let {
            copyForm = Parcels.unwrap(intent.getParcelableExtra(KEY_COPY_FORM))
            recognitionForm = Parcels.unwrap(intent.getParcelableExtra(KEY_RECOGNITION_FORM))
        }


        // After a recreation the fragment manager has already restored the previous fragment, so
        // the start fragment is added only on a first launch; replacing it again would reset the
        // flow.
        var frag: Fragment? = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (frag == null) {
            frag = AuthenticationFragment()
            replaceFragmentInActivity(frag, R.id.fragment_container)
        }

        // The listener registered below only reacts to later back stack changes, so the title for
        // the fragment shown now is set here.
        changedActionBar(frag)

        supportFragmentManager.addOnBackStackChangedListener(backStackChangedListener)
    }

    /**
     * Removes the listener registered in onCreate so the fragment manager stops calling into this
     * activity once it is destroyed.
     */
    override fun onDestroy() {
        supportFragmentManager.removeOnBackStackChangedListener(backStackChangedListener)
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        navigateBack()
        return true
    }

    override fun backToLoginScreen() {
        navigateBack()
    }

    /**
     * Hides the soft keyboard for the focused view first, then lets onBackPressed pop the back
     * stack back to the previous fragment; with an empty back stack, going back leaves the
     * activity.
     */
    private fun navigateBack() {
        currentFocus?.let {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(it.windowToken, 0)
        }
        onBackPressed()
    }

    /**
     * The email argument is not passed on; the reset screen is pushed under its tag so that Back
     * returns to the previous fragment.
     */
    override fun openForgotScreen(email: String?) {
        replaceFragmentInActivityAndAddStack(ForgotPasswordFragment(), R.id.fragment_container, "ForgotPasswordFragment")
    }

    /**
     * Reads the user ID from a new provider instance, queues a copy job or a move job for each
     * form that came in with the intent, then opens the home screen.
     */
    override fun openHomeScreen() {
        val userId = NorranexFormsUserCredentialsProvider().getUserInfo().getID().toString()
        copyForm?.let { CopyFormJobService.enqueueWork(this, it, userId) }
        recognitionForm?.let { MoveRecognitionFormJobService.enqueueWork(this, it, userId) }
        startActivity(HomeActivityLoggedIn.intentFor(this))
    }

    override fun openSignInScreen() {
        replaceFragmentInActivityAndAddStack(LoginFragment(), R.id.fragment_container, "LoginFragment")
    }

    override fun openSignUpScreen() {
        replaceFragmentInActivityAndAddStack(SignUpFragment(), R.id.fragment_container, "SignUpFragment")
    }
}
