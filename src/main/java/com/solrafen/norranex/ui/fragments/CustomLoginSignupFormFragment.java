package com.solrafen.norranex.ui.fragments;

import android.os.Bundle;

/**
 * A login or sign-up form of the app's configuration, shown as a form screen (in the settings
 * container, or over the login dialog's activity).
 */
public class CustomLoginSignupFormFragment extends FormFragment {

    /**
     * @param formId the control id of the login or sign-up form
     */
    public static CustomLoginSignupFormFragment create(String formId) {
        CustomLoginSignupFormFragment fragment = new CustomLoginSignupFormFragment();
        Bundle arguments = new Bundle();
        arguments.putString("controlId", formId);
        fragment.setArguments(arguments);
        return fragment;
    }
}
