/*
 * Takes a document URI given to the activity, copies it into the app's cache, sends it to the
 * recognition service and opens a result screen, finishing itself once the request succeeds or
 * fails. While it waits, a progress bar is animated toward 95 percent as an estimate, not real
 * progress. The copy and the upload run on an IO thread inside one RxJava Single, and results
 * return on the main thread. The subscription and the animation are both torn down in onDestroy.
 */
package com.solrafen.norranex.presentation.recognition

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.snackbar.Snackbar
import com.norranex.forms.R
import com.solrafen.norranex.application.NorranexFormsUserCredentialsProvider
import com.solrafen.norranex.datalayer.remote.RecognitionApiImpl
import com.solrafen.norranex.datalayer.remote.requests.FormRecognitionRequest
import com.solrafen.norranex.presentation.util.RecognitionForm
import com.solrafen.norranex.presentation.util.isReadUrlPermissionGranted
import com.solrafen.norranex.presentation.util.showSnackBar
import com.solrafen.norranex.utils.FileResolveHelper
import com.solrafen.norranex.utils.Utils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import timber.log.Timber

/**
 * An activity to process the document sent from another application
 * against the form recognition service
 * <p>
 */
class RecognitionActivity : AppCompatActivity() {

    companion object {

        /**
         * The URI travels as the intent's data, which onCreate reads; without it no recognition
         * starts.
         */
        fun intentFor(context: Context, uri: Uri): Intent = Intent(context, RecognitionActivity::class.java).apply { data = uri }
    }

    /**
     * Holds the recognition subscription so onDestroy can drop it and no screen is opened after
     * the activity is gone.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Stays null when permission was refused, since only startAnimation sets it.
     */
    private var animation: ObjectAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Enabled before the layout is inflated so vector drawables in it can load from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recognition)

        findViewById<Button>(com.norranex.R.id.recognition_btn_cancel).setOnClickListener { onBackPressed() }
        intent.data?.let {
            formRecognition(it)
        }
        // A max of 100 lets the animated value, which stops at 95, read directly as a percent.
        findViewById<ProgressBar>(com.norranex.R.id.recognition_progress).max = 100
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        animation?.apply {
            cancel()
            removeAllListeners()
        }
        super.onDestroy()
    }

    private fun formRecognition(uri: Uri) {
        // Without read permission for the URI, only a snackbar is shown and the activity stays
        // open.
        if (isReadUrlPermissionGranted(uri)) {
            startAnimation()
            val single = Single.create<String> { emitter ->
                try {
                    val url = FileResolveHelper.copyToInternalCache(applicationContext, uri)
                    if (!emitter.isDisposed)
                        // A null path throws here and is caught below, so it reaches the
                        // subscriber as an error; the isDisposed checks skip emitting once the
                        // subscription has been cleared.
                        emitter.onSuccess(url!!)
                } catch (e: Exception) {
                    if (!emitter.isDisposed)
                        emitter.onError(e)
                }
            }
                    .flatMap { path ->
                        val file = File(path)
                        // For example "/cache/invoice.pdf" gives "invoice", while ".pdf" gives an
                        // empty name and falls back to "New Form".
                        val formName = file.nameWithoutExtension.ifBlank { "New Form" }

                        // An anonymous user yields null, so the request is sent without a user.
                        val user = NorranexFormsUserCredentialsProvider().getUserInfo()
                                .takeUnless { it.isAnonymous }
                                ?.let { FormRecognitionRequest.FormUser(it.getID().toString(), it.userGuid) }

                        RecognitionApiImpl()
                                .recognize(path, file.name, formName, user)
                                .map { response ->
                                    RecognitionForm(response.appId, formName)
                                }
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

            // Success replaces this screen with the recognized form; any failure in the copy, the
            // user lookup or the upload goes to handleError.
            compositeDisposable.add(single.subscribe(
                    { openRecognizedFormScreen(it) },
                    {
                        Timber.e(it.message)
                        handleError(it)
                    }
            ))
        } else {
            Timber.i("not granted permission to read the Url = %s", uri.toString())
            findViewById<ConstraintLayout>(com.norranex.R.id.recognition_content_view)
                    .showSnackBar(R.string.not_granted_permission_read_url_msg, Snackbar.LENGTH_SHORT)
        }
    }

    private fun handleError(error: Throwable) {
        val errorMessage = when {
            // Connectivity is checked first, so an IOException while offline shows the offline
            // message, not the file error.
            !Utils.isNetworkConnected() -> resources.getString(R.string.error_form_offline)
            error is IOException -> resources.getString(R.string.error_form_src_file)
            else -> {
                // Any other error opens the unrecognized form screen and returns early, skipping
                // the error screen below.
                openUnrecognizedFormScreen()
                return
            }
        }
        openErrorFormScreen(errorMessage)
    }

    private fun openErrorFormScreen(message: String) {
        startActivity(ErrorFormActivity.intentFor(this, message))
        finish()
    }

    private fun openUnrecognizedFormScreen() {
        startActivity(UnrecognizedFormActivity.intentFor(this))
        finish()
    }

    private fun openRecognizedFormScreen(form: RecognitionForm) {
        // FLAG_ACTIVITY_FORWARD_RESULT passes any result the next screen sets to whoever started
        // this activity, since this one finishes right after.
        val intent = RecognizedFormActivity.intentFor(this, form)
                .apply { addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT) }
        startActivity(intent)
        finish()
    }

    private fun startAnimation() {
        // Animates from 0 to 95 over 30 seconds with deceleration, so the bar slows near the end
        // and never reaches 100 while waiting; each frame writes the value as text, so 42 becomes
        // "42%".
        val animation = ObjectAnimator.ofInt(findViewById<ProgressBar>(com.norranex.R.id.recognition_progress), "progress", 0, 95).apply {
            duration = 30_000
            interpolator = DecelerateInterpolator()
            addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                findViewById<TextView>(com.norranex.R.id.recognition_text_percent).text = "%d%%".format(value)
            }
        }
        animation.start()
        // Kept so onDestroy can cancel it and remove the listener that writes to this activity's
        // views.
        this.animation = animation
    }
}
