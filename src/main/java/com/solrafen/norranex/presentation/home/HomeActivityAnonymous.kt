/*
 * Home screen for users who are not signed in. On creation it puts a TemplateFragment in the
 * fragment container unless one is already there. It also replaces the drawer's menu and header
 * with the anonymous variants and asks for the welcome dialog. Drawer selections close the drawer
 * and open the About or privacy policy screen, while the header's sign-up/log-in button opens the
 * authentication screen. intentFor builds an intent that starts this activity as the root of a
 * fresh task.
 */
package com.solrafen.norranex.presentation.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.navigation.NavigationView
import com.norranex.forms.R
import com.solrafen.norranex.presentation.about.AboutActivity
import com.solrafen.norranex.presentation.authentication.AuthenticationActivity
import com.solrafen.norranex.presentation.privacy_policy.PrivacyPolicy
import com.solrafen.norranex.presentation.templates.TemplateFragment
import com.solrafen.norranex.presentation.util.replaceFragmentInActivity
import com.solrafen.norranex.ui.fragments.WellcomeScreenDialogFragment

class HomeActivityAnonymous : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    companion object {
        fun intentFor(context: Context): Intent {
            val intent = Intent(context, HomeActivityAnonymous::class.java)
            // CLEAR_TASK together with NEW_TASK removes every activity in the existing task, so
            // this screen becomes the only entry on the back stack and Back cannot return to the
            // screen that launched it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.sign_up_or_log_in -> {
                startActivity(AuthenticationActivity.intentFor(this))
                // The drawer is closed after the authentication screen is launched, so it is
                // already shut if this activity is shown again.
                findViewById<DrawerLayout>(com.norranex.R.id.drawer_layout).closeDrawers()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_layout)
        // After a configuration change the fragment manager restores the fragment itself, so the
        // null check stops a second TemplateFragment from being stacked on top.
        val fragment =
            supportFragmentManager.findFragmentById(R.id.fragment_container) as TemplateFragment?
        if (fragment == null) {
            replaceFragmentInActivity(
                TemplateFragment(),
                R.id.fragment_container
            )
        }

        val navigationView = findViewById<NavigationView>(com.norranex.R.id.nav_view)
        // inflateMenu adds items to whatever menu is already present, so the menu is cleared first
        // to leave only the anonymous items.
        navigationView.menu.clear()
        navigationView.inflateMenu(R.menu.navigation_items_anonymous)
        navigationView.setNavigationItemSelectedListener(this)
        navigationView.inflateHeaderView(R.layout.nav_header_main_anonymous)
            .findViewById<Button>(R.id.sign_up_or_log_in).setOnClickListener(this)
        // This is requested on every onCreate, including recreation, and
        // WellcomeScreenDialogFragment.show decides what actually appears.
        WellcomeScreenDialogFragment.show(supportFragmentManager)
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        findViewById<DrawerLayout>(com.norranex.R.id.drawer_layout).closeDrawer(GravityCompat.START, false)
        // Unknown item ids return true without launching anything, so the selection still counts
        // as handled.
        val intent = when (menuItem.itemId) {
            R.id.nav_about -> Intent(this, AboutActivity::class.java)
            R.id.nav_privacy_policy -> Intent(this, PrivacyPolicy::class.java)
            else -> return true
        }
        startActivity(intent)
        return true
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation is treated exactly like the Back button.
        onBackPressed()
        return true
    }
}
