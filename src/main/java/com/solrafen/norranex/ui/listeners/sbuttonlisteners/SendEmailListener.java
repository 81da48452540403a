/*
 * Opens the system chooser with a send intent built from the given address and text.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.content.Context;
import android.content.Intent;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.utils.UserLoginInfoUtils;

public class SendEmailListener implements Executor {

    private String emailText;
    private String emailAddress;
    private Context context;

    public SendEmailListener(Context context, String emailText, String emailAddress) {
        this.emailText = emailText;
        this.emailAddress = emailAddress;
        this.context = context;
    }

    @Override
    public void execute() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");

        // An empty address or empty text leaves that extra out; the text first has the current
        // user's tags replaced through UserLoginInfoUtils.
        if (!emailAddress.equals(""))
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});

        if (!emailText.equals(""))
            emailIntent.putExtra(Intent.EXTRA_TEXT, UserLoginInfoUtils.replaceUserTags(emailText, GlobalApplication.getInstance().getUserInfo()));

        context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

}
