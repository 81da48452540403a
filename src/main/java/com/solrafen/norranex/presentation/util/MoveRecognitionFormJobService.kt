/*
 * Moves a recognized form to a user's account as background work and posts a notification that
 * opens the moved form. enqueueWork wraps the RecognitionForm with Parceler and adds the user id.
 * onHandleWork unwraps both, calls moveRecognizedForm, and keeps the subscription in a shared
 * CompositeDisposable so onStopCurrentWork can cancel it. Success yields the moved form's gid, and
 * failures are only logged.
 */
package com.solrafen.norranex.presentation.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat
import com.norranex.forms.R
import com.solrafen.norranex.datalayer.remote.RecognitionApiImpl
import com.solrafen.norranex.presentation.forms.FormForTemplateActivity
import io.reactivex.disposables.CompositeDisposable
import java.util.Random
import org.parceler.Parcels
import timber.log.Timber

class MoveRecognitionFormJobService : JobIntentService() {

    private val compositeDisposable = CompositeDisposable()

    override fun onHandleWork(intent: Intent) {
        Timber.d("onHandleWork")

        // An intent that lacks either extra is dropped with no call and no notification, so the !!
        // below only runs after the id extra's presence is checked.
        if (intent.hasExtra(KEY_RECOGNITION_FORM) && intent.hasExtra(KEY_USER_ID)) {
            val recognitionForm: RecognitionForm = Parcels.unwrap(intent.getParcelableExtra(KEY_RECOGNITION_FORM))
            val userId: String = intent.getStringExtra(KEY_USER_ID)!!
            copy(recognitionForm, userId)
        }
    }

    override fun onStopCurrentWork(): Boolean {
        // Disposing stops the move call's callbacks, and returning true asks for the work to be
        // redelivered later.
        compositeDisposable.clear()
        return true
    }

    private fun copy(recognitionForm: RecognitionForm, userId: String) {
        compositeDisposable.add(RecognitionApiImpl()
                .moveRecognizedForm(recognitionForm.id.toString(), userId)
                .subscribe(
                        { gid -> createNotification(recognitionForm.name, gid) },
                        { Timber.e(it) }))
    }

    private fun createNotification(title: String, formGid: Long) {
        // Gives ids from 1000 to 1049, used as both the notification id and the PendingIntent
        // request code.
        val notificationId = Random().nextInt(50) + 1000
        // FLAG_ONE_SHOT lets a tap open the form only once, and the notification id travels in the
        // intent to FormForTemplateActivity.
        val pendingIntent = PendingIntent.getActivity(
                this,
                notificationId,
                FormForTemplateActivity.intentFor(this, formGid, title, notificationId),
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )
        val action = NotificationCompat.Action(
                R.drawable.ic_open_in_new_black_24dp,
                getString(R.string.action_open_form),
                pendingIntent
        )
        val notificationBuilder = NotificationCompat.Builder(this, "MoveRecognitionFormJobService")
                .setSmallIcon(R.drawable.logo_64px)
                .setContentTitle(title)
                .setContentText("Click to open the form")
                .setStyle(NotificationCompat.BigTextStyle().bigText("This form has been added to your list"))
                .setContentIntent(pendingIntent)
                .addAction(action)
                .build()
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created only once, and its id differs from the copy service's, so each
        // service posts to its own channel.
        if (notificationManager.getNotificationChannel("MoveRecognitionFormJobService") == null) {
            val notificationChannel = NotificationChannel("MoveRecognitionFormJobService", "Service Form Channel", NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        notificationManager.notify(notificationId, notificationBuilder)
    }

    companion object {

        /**
         * Job id 134 is fixed for this class and kept apart from the copy service's 122.
         */
        private const val JOB_ID = 134
        private const val KEY_RECOGNITION_FORM = "key_recognition_form"
        private const val KEY_USER_ID = "key_user_id"

        fun enqueueWork(context: Context, form: RecognitionForm, userId: String) {
            val intent = Intent(context, MoveRecognitionFormJobService::class.java).apply {
                putExtra(KEY_RECOGNITION_FORM, Parcels.wrap(form))
                putExtra(KEY_USER_ID, userId)
            }
            JobIntentService.enqueueWork(context, MoveRecognitionFormJobService::class.java, JOB_ID, intent)
        }
    }
}
