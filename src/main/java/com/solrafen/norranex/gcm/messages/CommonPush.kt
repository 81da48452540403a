package com.solrafen.norranex.gcm.messages

import android.content.Context
import com.solrafen.norranex.gcm.NorranexNotification
import com.solrafen.norranex.gcm.NotificationChannelType

class CommonPush : AbstractCommonPush() {
    /**
     * Shows the push's text ("payload", passed as title) under the app's name in the push channel.
     * A push without text shows nothing, since the builder then builds no notification.
     */
    override fun sendNotification(
        context: Context?,
        id: String,
        title: String?,
        text: String?,
        icon: String?,
        appId: Long,
        appName: String,
        appType: String?
    ) {
        NorranexNotification.Builder(context, NotificationChannelType.PUSH)
            .setTitle(appName)
            .setMessage(title)
            .build()
            ?.show(context)
    }
}
