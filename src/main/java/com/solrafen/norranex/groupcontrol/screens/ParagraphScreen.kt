/*
 * Full-screen text editor for a paragraph control, driven by a form manager through the
 * ScreenPresenter callbacks. onViewCreated reads the starting text, title and control id from a
 * nested "launch_arguments" bundle and styles the field from the group-control theme. Save, Home
 * and Back all leave the screen the same way: popForm sends the current text back under
 * CONTENT_KEY. Dictation runs from the menu: a permission request, then a
 * SpeechToTextDialogFragment whose onSuccess callback inserts the recognised text at the cursor.
 */
package com.solrafen.norranex.groupcontrol.screens

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.leinardi.android.speeddial.SpeedDialView
import com.norranex.forms.R
import com.solrafen.norranex.common.GlobalApplication
import com.solrafen.norranex.groupcontrol.theme.ColorSchema
import com.solrafen.norranex.groupcontrol.theme.GcThemeProvider
import com.solrafen.norranex.groupcontrol.theme.getGroupControlSettings
import com.solrafen.norranex.presentation.forms.ScreenPresenter
import com.solrafen.norranex.speechtotext.SpeechToTextDialogFragment
import com.solrafen.norranex.utils.Utils

import org.apache.commons.lang3.StringUtils

import norranex.store2phone.com.permissiondispatcher.PermissionDialog
import norranex.store2phone.com.permissiondispatcher.PermissionResult
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcher
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity

@Suppress("MemberVisibilityCanBePrivate")
class ParagraphScreen : ScreenPresenter, SpeechToTextDialogFragment.SpeechListener {
    companion object {
        /**
         * One key serves both directions: the starting text is read from the launch bundle under
         * it, and the edited text is returned under it.
         */
        const val CONTENT_KEY = "content_key"
    }

    private var title: String? = null
    /**
     * Set through setActivity and needed before any permission, toast or dialog work; the casts
     * below require it to be an RxPermissionDispatcherActivity and an AppCompatActivity.
     */
    private var activity: Activity? = null
    /**
     * Bound in onViewCreated and cleared in onDestroyView; the safe calls make clearing and
     * inserting do nothing while no view exists.
     */
    private var textarea: EditText? = null
    private var controlId: String? = null

    override fun setSpeedDialView(dialView: SpeedDialView) {
    }

    override fun getTitle(): String? {
        return title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
    }

    /**
     * Back returns the edited text just like Save, so the user has no way to discard edits from
     * this screen.
     */
    override fun onBackPressed(): Boolean {
        popForm()
        return false
    }

    override fun onResume() {
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.paragraph_clear -> {
                // Clearing only empties the field; the screen stays open until Save, Home or Back.
                textarea?.setText("")
                return true
            }

            android.R.id.home,
            R.id.paragraph_save -> {
                popForm()
                return true
            }

            R.id.paragraph_speech_to_text -> {
                checkPermissionAndStartRecord()
                return true
            }
        }
        return false
    }

    /**
     * Each permission result is checked three separate ways: a toast if RECORD_AUDIO is not
     * declared in the manifest, the speech dialog if it is granted, and the rationale dialog
     * whenever the system reports a rationale should be shown.
     */
    @SuppressLint("CheckResult")
    private fun checkPermissionAndStartRecord() {
        RxPermissionDispatcher(activity as RxPermissionDispatcherActivity)
            .requestPermissionResultEach(Manifest.permission.RECORD_AUDIO)
            .subscribe { result: PermissionResult ->
                if (!result.isContainsInManifest)
                    Toast.makeText(activity, R.string.permissionsErrorMessage,  Toast.LENGTH_LONG).show()
                if (result.isGranted) {
                    startSpeechToText()
                }
                if (RxPermissionDispatcher.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.RECORD_AUDIO)) {
                    doShowRationale()
                }
            }
    }

    /**
     * The message is fixed English text, while the button labels come from Utils.getLocalString
     * with English defaults.
     */
    private fun doShowRationale() {
        PermissionDialog.Builder.withContext(activity)
            .setMessage("Microphone permission is needed for speech to text")
            .setOpenSettingsButton(Utils.getLocalString("settingsButton", "Settings"))
            .setNegativeButtonText(Utils.getLocalString("cancelButton", "Cancel"))
            .build()
            .showExplanation()
    }

    private fun popForm() {
        val bundle = Bundle()
        bundle.putString(CONTENT_KEY, textarea?.text.toString())
        GlobalApplication.getInstance().appFormManager.popForm(bundle)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.paragraph_fullscreen, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, root: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.paragraph_screen, root, false)
    }

    override fun setActivity(activity: Activity) {
        this.activity = activity
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?, arguments: Bundle?) {
        // The settings decide both the theme colours and, further down, which background drawable
        // the field gets.
        val settings = v.context.getGroupControlSettings()
        val theme = GcThemeProvider().getTheme(v.context, settings)
        v.setBackgroundColor(theme.primaryBackgroundColor)
        this.textarea = v.findViewById(R.id.textarea)
        // If "launch_arguments" is missing, title and controlId stay null and the field starts
        // empty.
        val bundle = arguments?.getBundle("launch_arguments")
        controlId = bundle?.getString("controlId")
        title = bundle?.getString("title_key")
        // Only ColorSchema.LIGHT selects the light drawable; every other scheme gets the night
        // one.
        textarea?.setBackgroundResource(if (settings.colorSchema == ColorSchema.LIGHT) R.drawable.paragraph_background_light else R.drawable.paragraph_background_night)
        textarea?.setTextColor(theme.primaryTextColor)
        textarea?.setText(bundle?.getString(CONTENT_KEY))

    }

    override fun onDestroy() {
    }

    override fun onError(error: String) {
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show()
    }

    /**
     * Blank results are dropped. Other results are inserted at selectionStart without replacing
     * anything, e.g. "Hello world" with the cursor at 5 plus " there" gives "Hello there world".
     */
    override fun onSuccess(text: String) {
        if (StringUtils.isNotBlank(text)) {
            textarea?.let {
                val selectionStart = it.selectionStart
                it.text.insert(selectionStart, text)
            }
        }
    }

    /**
     * Passing this as the listener sends onSuccess and onError back to this screen; the fragment
     * is tagged with its class name.
     */
    private fun startSpeechToText() {
        val buttonText = Utils.getLocalString("speechStopButton", "Stop")
        val title = Utils.getLocalString("speechTitle", "Say something")
        val newFragment = SpeechToTextDialogFragment.newInstance(title, buttonText, this)
        newFragment.show((activity as AppCompatActivity).supportFragmentManager,
                         newFragment.javaClass.name)
    }

    /**
     * Releasing the field means any speech result that arrives after the view is gone is silently
     * ignored.
     */
    override fun onDestroyView() {
        textarea = null
    }
}
