/*
 * Home screen for a signed-in user. onCreate puts a WorkplaceFragment in the container if none is
 * present, loads the logged-in drawer menu and header, and makes the whole header open user
 * settings. onResume then refills that header from the stored credentials. Drawer items either
 * open other screens or, for logout and account deletion, show a confirmation dialog that sends a
 * command through NorranexApiClient. Both commands keep their subscription in the disposable
 * field, which onDestroy releases. Each command ends by clearing the stored credentials and
 * starting the anonymous home as a new task.
 */
package com.solrafen.norranex.presentation.home

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.navigation.NavigationView
import com.norranex.forms.R
import com.solrafen.norranex.NorranexApplication
import com.solrafen.norranex.application.NorranexFormsUserCredentialsProvider
import com.solrafen.norranex.chips.util.LetterTileProvider
import com.solrafen.norranex.network.NorranexApiClient
import com.solrafen.norranex.network.commands.UserDeleteCommand
import com.solrafen.norranex.network.commands.UserLogoutCommand
import com.solrafen.norranex.network.responses.UserDeleteResponse
import com.solrafen.norranex.network.responses.UserLogoutResponse
import com.solrafen.norranex.presentation.about.AboutActivity
import com.solrafen.norranex.presentation.feedback.FeedbackActivity
import com.solrafen.norranex.presentation.privacy_policy.PrivacyPolicy
import com.solrafen.norranex.presentation.settings.SettingsActivity
import com.solrafen.norranex.presentation.settings.UserSettingsActivity
import com.solrafen.norranex.presentation.users.UsersActivity
import com.solrafen.norranex.presentation.util.replaceFragmentInActivity
import com.solrafen.norranex.presentation.workplace.WorkplaceFragment
import com.solrafen.norranex.ui.fragments.WellcomeScreenDialogFragment
import com.solrafen.norranex.utils.Utils

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class HomeActivityLoggedIn : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    companion object {
        fun intentFor(context: Context): Intent {
            val intent = Intent(context, HomeActivityLoggedIn::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }
    }

    /**
     * Holds only the most recently started subscription, because each command assignment
     * overwrites the reference that onDestroy later disposes.
     */
    private var disposable: Disposable? = null

    /**
     * Builds the delete command from the processor URL plus the user's numeric id (as a string)
     * and GUID. On success it logs the response, clears the credentials and opens the anonymous
     * home. On error it only logs, so the user stays signed in on this screen.
     */
    private fun deleteUser() {
        val url = NorranexApplication.getInstance().processorUrl

        val userId = NorranexFormsUserCredentialsProvider().userInfo.id.toString()

        val command = UserDeleteCommand.Builder(url)
            .setAppId("DELETE_APP_ID_PLACEHOLDER")
            .setDeviceId(Utils.getDeviceId())
            .setPlatform(2)
            .setUserGuidId(NorranexFormsUserCredentialsProvider().userInfo.userGuid)
            .setUserId(userId)
            .build()

        // subscribeOn runs the request on the IO scheduler, and observeOn delivers both callbacks
        // on the main thread, where startActivity is called.
        disposable = NorranexApiClient.getInstance().execute(command)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer { response: UserDeleteResponse ->
                Timber.d(response.data)
                // In this flow the local credentials are cleared only after the server has
                // answered successfully.
                NorranexFormsUserCredentialsProvider().clear()
                startActivity(HomeActivityAnonymous.intentFor(this))
            }, Consumer { e: Throwable -> Timber.d(e) })
    }

    /**
     * The dialog cannot be cancelled from outside its buttons, so the user must pick Cancel or
     * Yes. Choosing Yes starts the request and dismisses the dialog at once, while the request
     * carries on in the background.
     */
    private fun doDeleteUser() {
        AlertDialog.Builder(this)
            .setMessage(resources.getString(R.string.delete_account_confirmation_message))
            .setCancelable(false)
            .setNegativeButton(
                resources.getString(R.string.button_cancel)
            ) { dialog, id -> dialog.dismiss() }
            .setPositiveButton(
                resources.getString(R.string.dialog_button_yes)
            ) { dialog, id ->
                deleteUser()
                dialog.dismiss()
            }
            .create()
            .show()
    }

    /**
     * Same confirmation pattern as doDeleteUser, but the OK button triggers logout().
     */
    private fun doLogout() {
        AlertDialog.Builder(this)
            .setMessage(resources.getString(R.string.logout_confirmation_message))
            .setCancelable(false)
            .setNegativeButton(
                resources.getString(R.string.button_cancel)
            ) { dialog, id -> dialog.dismiss() }
            .setPositiveButton(
                resources.getString(R.string.button_ok)
            ) { dialog, id ->
                logout()
                dialog.dismiss()
            }
            .create()
            .show()
    }

    /**
     * Here setUserId receives the user's GUID, while deleteUser passes the numeric id to setUserId
     * and the GUID to setUserGuidId.
     */
    private fun logout() {
        val url = NorranexApplication.getInstance().processorUrl

        val command = UserLogoutCommand.Builder(url)
            .setAppId("LOGOUT_APP_ID_PLACEHOLDER")
            .setDeviceId(Utils.getDeviceId())
            .setPlatform(2)
            .setUserId(NorranexFormsUserCredentialsProvider().userInfo.userGuid)
            .build()

        disposable = NorranexApiClient.getInstance().execute(command)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer { response: UserLogoutResponse ->
                Timber.d(response.data)
            }, Consumer { e: Throwable -> Timber.d(e) })
        // Unlike deleteUser, clearing and navigation happen right after subscribing rather than in
        // the success callback. The user is therefore signed out locally whatever the server
        // replies, and the response is only logged.
        NorranexFormsUserCredentialsProvider().clear()
        startActivity(HomeActivityAnonymous.intentFor(this))
    }

    private fun openUserSettings() {
        startActivity(Intent(this, UserSettingsActivity::class.java))
    }

    override fun onActivityResult(
        requestCode: Int, resultCode: Int, data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The click listener is attached to the header's root view, so this branch matches
            // only when that root carries the nav_header id.
            R.id.nav_header -> {
                openUserSettings()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_layout)
        val fragment =
            supportFragmentManager.findFragmentById(R.id.fragment_container) as WorkplaceFragment?
        if (fragment == null) {
            replaceFragmentInActivity(
                WorkplaceFragment(),
                R.id.fragment_container
            )
        }
        // As in the anonymous home, the menu is cleared first because inflateMenu appends to any
        // existing items.
        val navigationView = findViewById<NavigationView>(com.norranex.R.id.nav_view)
        navigationView.menu.clear()
        navigationView.inflateMenu(R.menu.navigation_items_logged)
        navigationView.setNavigationItemSelectedListener(this)
        navigationView.inflateHeaderView(R.layout.nav_header_main_loggedin)
            .setOnClickListener(this)
        WellcomeScreenDialogFragment.show(supportFragmentManager)
    }

    /**
     * Disposing a still-active subscription stops its callbacks from running, including
     * startActivity, after the activity has been destroyed.
     */
    override fun onDestroy() {
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        super.onDestroy()
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // The drawer closes without animation before the selection is dispatched.
        findViewById<DrawerLayout>(com.norranex.R.id.drawer_layout).closeDrawer(GravityCompat.START, false)
        // Only branches that reach startActivity assign the intent. Logout and delete return early
        // after showing their dialogs, and unknown ids return true without launching anything.
        val intent: Intent
        when (menuItem.itemId) {
            R.id.nav_about -> intent = Intent(this, AboutActivity::class.java)
            R.id.nav_deleteAccount -> {
                doDeleteUser()
                return true
            }
            R.id.nav_feedback -> intent = Intent(this, FeedbackActivity::class.java)
            R.id.nav_logout -> {
                doLogout()
                return true
            }
            R.id.nav_privacy_policy -> intent = Intent(this, PrivacyPolicy::class.java)
            R.id.nav_settings -> intent =
                SettingsActivity.intentFor(this, -1)
            R.id.nav_users -> intent = Intent(this, UsersActivity::class.java)
            else -> return true
        }
        startActivity(intent)
        return true
    }

    /**
     * Runs on every resume, including the first one after onCreate, so changes to name or email
     * made on other screens appear on return.
     */
    override fun onResume() {
        super.onResume()
        val navigationView = findViewById<NavigationView>(com.norranex.R.id.nav_view)
        // Index 0 is the first header view, which must contain the username, email and photo views
        // looked up below.
        val headerView = navigationView.getHeaderView(0)
        val userInfo = NorranexFormsUserCredentialsProvider().userInfo
        // The avatar is a circular letter tile built from the user's name rather than a downloaded
        // photo.
        val avatar = LetterTileProvider(this).getCircularLetterTile(userInfo.name)
        headerView.findViewById<TextView>(R.id.nav_header_username).text = userInfo.name
        headerView.findViewById<TextView>(R.id.nav_header_user_email).text = userInfo.email
        headerView.findViewById<CircleImageView>(R.id.user_photo).setImageBitmap(avatar)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation behaves like Back.
        onBackPressed()
        return true
    }
}
