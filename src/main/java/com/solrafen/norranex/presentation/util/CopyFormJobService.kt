/*
 * Copies a form and its templates on the server for a given owner as background work, then posts a
 * notification that opens the new form. Callers go through enqueueWork, which wraps the CopyForm
 * with Parceler and adds the user id. onHandleWork unwraps both and starts the server call, and it
 * keeps the subscription in a shared CompositeDisposable so onStopCurrentWork can cancel it.
 * Errors are only logged.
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
import com.solrafen.norranex.datalayer.remote.ServerApiImpl
import com.solrafen.norranex.presentation.forms.linear.LineralFormForTemplateActivity
import io.reactivex.disposables.CompositeDisposable
import java.util.Random
import org.parceler.Parcels
import timber.log.Timber

class CopyFormJobService : JobIntentService() {

    private val compositeDisposable = CompositeDisposable()

    override fun onHandleWork(intent: Intent) {
        Timber.d("onHandleWork")
        val copyForm: CopyForm = Parcels.unwrap(intent.getParcelableExtra(KEY_COPY_FORM))
        // The user id extra is required here; enqueueWork always sets it, and an intent without it
        // throws at this line.
        val userId: String = intent.getStringExtra(KEY_USER_ID)!!
        copy(copyForm, userId)
    }

    override fun onStopCurrentWork(): Boolean {
        // Clearing disposes the pending server call, so no notification is posted after a stop,
        // and returning true asks JobIntentService to redeliver the work later.
        compositeDisposable.clear()
        return true
    }

    private fun copy(copyForm: CopyForm, ownerId: String) {
        compositeDisposable.add(ServerApiImpl().copyFormAndTemplates(copyForm.id, copyForm.name, ownerId)
                .subscribe(
                        { createNotification(copyForm.name, it.result?.appId!!) },
                        { Timber.e(it) }))
    }


    private fun createNotification(title: String, formGid: String) {
        // Ids fall between 1000 and 1049, and the same number serves as both the notification id
        // and the PendingIntent request code.
        val notificationId = Random().nextInt(50) + 1000
        val pendingIntent = PendingIntent.getActivity(
                this,
                notificationId,
                LineralFormForTemplateActivity.intentFor(this, formGid.toLong(), title, isPreviewKey = false, notificationId = notificationId),
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )
        val action = NotificationCompat.Action(
                R.drawable.ic_open_in_new_black_24dp,
                getString(R.string.action_open_form),
                pendingIntent
        )
        val notificationBuilder = NotificationCompat.Builder(this, "CopyFormJobService")
                .setSmallIcon(R.drawable.logo_64px)
                .setContentTitle(title)
                .setContentText("Click to open the form")
                .setStyle(NotificationCompat.BigTextStyle().bigText("This form has been added to your list"))
                .setContentIntent(pendingIntent)
                .addAction(action)
                .build()
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created only for the first notification, and later calls reuse it.
        if (notificationManager.getNotificationChannel("CopyFormJobService") == null) {
            val notificationChannel = NotificationChannel("CopyFormJobService", "Service Form Channel", NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        notificationManager.notify(notificationId, notificationBuilder)
    }

    companion object {

        /**
         * JobIntentService needs one stable job id per service class, so 122 is used for every
         * copy request.
         */
        private const val JOB_ID = 122
        private const val KEY_COPY_FORM = "key_copy_form"
        private const val KEY_USER_ID = "key_user_id"

        fun enqueueWork(context: Context, copyForm: CopyForm, userId: String) {
            val intent = Intent(context, CopyFormJobService::class.java).apply {
                putExtra(KEY_COPY_FORM, Parcels.wrap(copyForm))
                putExtra(KEY_USER_ID, userId)
            }
            JobIntentService.enqueueWork(context, CopyFormJobService::class.java, JOB_ID, intent)
        }
    }
}
