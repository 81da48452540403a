/*
 * Loads a fixed policy page into a WebView below a toolbar titled "Privacy Policy", whose up arrow
 * runs the same back action as the system back button.
 */
package com.solrafen.norranex.presentation.privacy_policy

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.norranex.forms.R
import com.solrafen.norranex.presentation.util.setupActionBar

/**
 * An activity to display the privacy policy from the company web site
 * <p>
 */
class PrivacyPolicy : AppCompatActivity() {

    lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.privacy_policy)
        setupActionBar(R.id.content_toolbar) {
            setDisplayHomeAsUpEnabled(true)
            title = "Privacy Policy"
        }
        webView = findViewById(R.id.privacy_web_view)
        // The WebView must be bound on the line above first, because reading an unset lateinit
        // field throws.
        webView.loadUrl("https://www.company-site.example/policy")
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
