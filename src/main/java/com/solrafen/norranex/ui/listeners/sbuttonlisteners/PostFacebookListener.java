/*
 * Shares text with one external app, fixed by its package name. It gives only that package and a
 * display name, while PostToSocialListener builds the text and the intent and launches them
 * through Utils.runExternalApp.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.content.Context;

import com.solrafen.norranex.config.controls.PostFacebookButton;
import com.solrafen.norranex.config.values.SFormValue;

public class PostFacebookListener extends PostToSocialListener {

    public PostFacebookListener(Context context, PostFacebookButton button, SFormValue formValue) {
        super(context, button, formValue);
    }

    @Override
    protected String getAppName() {
        return "Facebook";
    }

    @Override
    protected String getAppPackageName() {
        return "com.facebook.katana";
    }
}
