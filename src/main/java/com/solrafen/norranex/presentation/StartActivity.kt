/*
 * Shows a Lottie splash animation and, when it ends, opens the anonymous or the logged-in home
 * screen based on the stored user id. That launch and restartIntent both clear the task, so the
 * splash is dropped from the back stack and a restart begins with an empty stack.
 */
package com.solrafen.norranex.presentation

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.airbnb.lottie.LottieAnimationView
import com.norranex.forms.R
import com.solrafen.norranex.application.NorranexFormsUserCredentialsProvider
import com.solrafen.norranex.presentation.home.HomeActivityAnonymous
import com.solrafen.norranex.presentation.home.HomeActivityLoggedIn
import com.solrafen.norranex.ui.activities.BaseStartActivity

class StartActivity : BaseStartActivity() {

    override fun handleIntent(intent: Intent?, savedInstanceState: Bundle?) {
        super.handleIntent(intent, savedInstanceState)
        setContentView(R.layout.splash_screen_layout)
        val animation: LottieAnimationView = findViewById(com.norranex.R.id.animation_view)
        animation.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // no-op
            }

            override fun onAnimationRepeat(animation: Animator) {
                // no-op
            }

            // Only a normal end of the animation moves on; a cancelled animation starts no home
            // screen.
            override fun onAnimationEnd(animation: Animator) {
                startHomeActivity()
            }

            override fun onAnimationCancel(animation: Animator) {
                // no-op
            }
        })
    }

    /**
     * A new credentials provider is created on each call, and its userInfo.id decides which screen
     * opens.
     */
    private fun startHomeActivity() {
        // An ID of -1 means no user is logged in
        val homeActivity = if (NorranexFormsUserCredentialsProvider().userInfo.id == -1)
            HomeActivityAnonymous::class.java
        else
            HomeActivityLoggedIn::class.java
        startActivity(Intent(applicationContext, homeActivity).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        })
    }

    companion object {
        /**
         * Builds an intent that relaunches this splash as the root of a fresh task and discards
         * every activity that was above it.
         */
        fun restartIntent(context: Context?): Intent {
            return Intent(context, StartActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
        }
    }
}
