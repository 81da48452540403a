/*
 * Gives the fixed package name and display name that PostToSocialListener uses to send its share
 * text. All building of the text and the intent happens in the base class.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.content.Context;

import com.solrafen.norranex.config.controls.PostTwitterButton;
import com.solrafen.norranex.config.values.SFormValue;

public class PostTwitterListener extends PostToSocialListener {

    public PostTwitterListener(Context context, PostTwitterButton button, SFormValue formValue) {
        super(context, button, formValue);
    }

    @Override
    protected String getAppName() {
        return "Twitter";
    }

    @Override
    protected String getAppPackageName() {
        return "com.twitter.android";
    }
}
