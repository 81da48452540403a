package com.solrafen.norranex.presentation.util

import androidx.annotation.IdRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.norranex.forms.R

/**
 * Replaces the content of the container indicated by containerId with the specified fragment.
 * Note that this method cannot be called in fragment's onCreateView.
 * It should be called either in its parent activity's  onCreate or in the fragment's onViewCreated.
 */

fun AppCompatActivity.replaceFragmentInActivity(fragment: Fragment, containerId: Int) {
    supportFragmentManager.beginTransaction().apply {
        replace(containerId, fragment)
    }.commit()
}

fun AppCompatActivity.replaceFragmentInActivityAndAddStack(fragment: Fragment, containerId: Int, tag: String) {
    // Runs the transaction only when the manager holds no fragment with this tag.
    if (supportFragmentManager.findFragmentByTag(tag) == null) {
        supportFragmentManager.beginTransaction().apply {
            // Order is enter, exit, pop enter, pop exit; the last two play when this entry is
            // popped.
            setCustomAnimations(R.anim.right_enter, R.anim.left_out, R.anim.left_enter, R.anim.right_out)
            replace(containerId, fragment, tag)
            // Pressing back pops this entry and restores the replaced fragment.
            addToBackStack(tag)
        }.commit()
    }
}

inline fun AppCompatActivity.setupActionBar(
        @IdRes toolbarId: Int,
        action: ActionBar.() -> Unit
) {
    // Must run before supportActionBar is read, which is null until a toolbar is set.
    setSupportActionBar(findViewById<Toolbar>(toolbarId))
    // The action is skipped when no action bar exists.
    supportActionBar?.run {
        action()
    }
}

inline fun AppCompatActivity.setupActionBarDrawerToggle(
        @IdRes toolbarId: Int,
        @IdRes drawerLayoutId: Int,
        action: DrawerLayout.() -> Unit
) {
    findViewById<DrawerLayout>(drawerLayoutId)?.apply {
        // The two zeros fill the open and close description resource arguments.
        val drawerToggle = ActionBarDrawerToggle(this@setupActionBarDrawerToggle, this, findViewById<Toolbar>(toolbarId), 0, 0).apply {
            addDrawerListener(this)
            // Aligns the drawer indicator with the drawer's current open or closed state.
            syncState()
        }
        // Runs after the toggle is attached; skipped when the layout is absent.
        action()
    }
}
