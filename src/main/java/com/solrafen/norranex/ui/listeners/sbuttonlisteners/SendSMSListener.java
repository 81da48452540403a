package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.apache.commons.lang3.StringUtils;

/**
 * Opens the messaging app with a text message to the button's number, its text filled in; the
 * user sends it.
 */
public class SendSMSListener implements Executor {

    private final Context context;
    private final String phoneNumber;
    private final String messageText;

    public SendSMSListener(Context context, String phoneNumber, String messageText) {
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.messageText = messageText;
    }

    @Override
    public void execute() {
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("smsto:" + (phoneNumber == null ? "" : Uri.encode(phoneNumber))));
        if (StringUtils.isNotEmpty(messageText)) {
            intent.putExtra("sms_body", messageText);
        }
        context.startActivity(intent);
    }
}
