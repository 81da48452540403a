/*
 * Shows build information and a list of contact and social links, each of which opens an external
 * app through an intent. Each social link builds a web URL from a company id string resource. When
 * isAppInstalled finds the matching app, the intent is pinned to that package so the link opens
 * there. Facebook also switches to an app-specific URL scheme. Handlers that read the fragment's
 * context return silently when the fragment is not attached.
 */
package com.solrafen.norranex.presentation.about

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.norranex.forms.R
import kotlinx.android.synthetic.main.fragment_about.view.*
import timber.log.Timber

class AboutFragment : Fragment() {

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, so the catch is how a
     * missing app turns into false.
     */
    private fun isAppInstalled(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.e(e)
            false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A failure while filling the build fields is only logged, so the click listeners below
        // are still attached.
        try {
            requireView().build_version.text = "${getString(R.string.about_build_version)}: 2.0.11"
            requireView().build_date.text = "${getString(R.string.about_build_date)}: 2024-11-13 10:46:37"
        } catch (e: Exception) {
            Timber.e(e)
        }

        requireView().item_contact_us.setOnClickListener { onContactUsClicked() }
        requireView().item_facebook.setOnClickListener { onFacebookClicked() }
        requireView().item_twitter.setOnClickListener { onTwitterClicked() }
        requireView().item_google_plus.setOnClickListener { onGooglePlusClicked() }
        requireView().item_youtube.setOnClickListener { onYouTubeClicked() }
        requireView().item_linked_in.setOnClickListener { onLinkedInClicked() }
    }

    private fun onContactUsClicked() {
        // ACTION_SENDTO with a bare mailto: URI limits the choice to email apps, and EXTRA_EMAIL
        // prefills the company address as recipient. If no email app exists, the click is only
        // logged.
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto:")
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf<String?>(resources.getString(R.string.company_email)))
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Timber.e(e, "No email app available")
        }
    }

    private fun onFacebookClicked() {
        val context = context ?: return
        val companyFacebookId = context.resources.getString(R.string.company_facebook_id)
        val intent = Intent()
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.action = Intent.ACTION_VIEW
        val facebookUrl = buildString {
            if (isAppInstalled(context, "com.facebook.katana")) {
                intent.setPackage("com.facebook.katana")
                val versionCode = try {
                    context.packageManager.getPackageInfo("com.facebook.katana", 0).versionCode
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                    0
                }
                if (versionCode >= 3002850) {
                    append("fb://facewebmodal/f?href=https://m.facebook.com/")
                } else {
                    append("fb://page/")
                }
            } else {
                append("https://m.facebook.com/")
            }
            append(companyFacebookId)
        }
        intent.data = Uri.parse(facebookUrl)
        context.startActivity(intent)
    }

    private fun onGooglePlusClicked() {
        val context = context ?: return
        val companyGooglePlusId = context.resources.getString(R.string.company_google_plus_id)
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        val googlePlusUrl = String.format("https://plus.google.com/%s/posts", companyGooglePlusId)
        intent.data = Uri.parse(googlePlusUrl)

        // Without the app the intent stays unpinned, and the system chooses any handler for the
        // URL.
        if (isAppInstalled(context, "com.google.android.apps.plus")) {
            intent.setPackage("com.google.android.apps.plus")
        }
        context.startActivity(intent)
    }

    private fun onLinkedInClicked() {
        val context = context ?: return
        val companyLinkedInId = context.resources.getString(R.string.company_linked_in_id)
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        val linkedUrl = String.format("https://www.linkedin.com/company/%s", companyLinkedInId)
        intent.data = Uri.parse(linkedUrl)
        if (isAppInstalled(context, "com.linkedin.android")) {
            intent.setPackage("com.linkedin.android")
        }
        context.startActivity(intent)
    }

    private fun onTwitterClicked() {
        val companyTwitterId = resources.getString(R.string.company_twitter_id)
        val context = this.context ?: return
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        // Both branches build the same URL; an installed app only changes which package receives
        // it.
        val twitterUrl = if (isAppInstalled(context, "com.twitter.android")) {
            intent.setPackage("com.twitter.android")
            String.format("https://twitter.com/%s", companyTwitterId)
        } else {
            String.format("https://twitter.com/%s", companyTwitterId)

        }
        intent.data = Uri.parse(twitterUrl)
        context.startActivity(intent)
    }

    private fun onYouTubeClicked() {
        val context = this.context ?: return
        val companyYoutubeId = context.resources.getString(R.string.company_youtube_id)
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        val youtubeUrl = String.format("https://youtube.com/user/%s", companyYoutubeId)
        intent.data = Uri.parse(youtubeUrl)
        if (isAppInstalled(context, "com.google.android.youtube")) {
            intent.setPackage("com.google.android.youtube")
        }
        context.startActivity(intent)
    }

    companion object {
        /**
         * Takes no arguments, so the fragment carries no bundle and needs none when the system
         * rebuilds it.
         */
        fun newInstance(): AboutFragment {
            return AboutFragment()
        }
    }
}
