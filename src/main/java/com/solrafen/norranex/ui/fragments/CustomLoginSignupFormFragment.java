package com.solrafen.norranex.ui.fragments;

import android.os.Bundle;

/**
 * A login or sign-up form that the app's config defines (a LoginControl), shown as a regular form
 * in place of the built-in login and sign-up dialogs.
 */
public class CustomLoginSignupFormFragment extends FormFragment {

    /**
     * formId is the control id of the form; FormFragmentHelper reads it from the "controlId"
     * argument when the form manager holds no current value.
     */
    public static CustomLoginSignupFormFragment create(String formId) {
        CustomLoginSignupFormFragment fragment = new CustomLoginSignupFormFragment();
        Bundle arguments = new Bundle();
        arguments.putString("controlId", formId);
        fragment.setArguments(arguments);
        return fragment;
    }
}
