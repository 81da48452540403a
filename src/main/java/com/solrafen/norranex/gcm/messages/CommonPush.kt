package com.solrafen.norranex.gcm.messages

import android.content.Context

class CommonPush : AbstractCommonPush() {
    /**
     * Does nothing, so this push type never shows a notification.
     */
    override fun sendNotification(
        context: Context?,
        id: String,
        payload: String,
        url: String,
        imageUrl: String,
        time: Long,
        title: String?,
        text: String?
    ) {
    }
}
