/*
 * Shows a dialog with accept and decline buttons that report Boolean.TRUE or Boolean.FALSE to a
 * PermissionDialogFragmentListener. The code here never dismisses the dialog, so the listener has
 * to.
 */
package com.solrafen.norranex.ui.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.norranex.forms.R;

public class PermissionDialogFragment extends DialogFragment {

    private PermissionDialogFragmentListener actionListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back presses and outside taps cannot close the dialog, so only the buttons answer it.
        setCancelable(false);
        View v = inflater.inflate(R.layout.permission_dialog, container, false);
        Button btnAccept = v.findViewById(R.id.accept_button);
        Button btnDecline = v.findViewById(R.id.decline_button);
        // Clicks made before setActionListener is called have no effect.
        btnAccept.setOnClickListener(view -> {
            if (null != actionListener) {
                actionListener.permissionButtonAction(Boolean.TRUE);
            }

        });
        btnDecline.setOnClickListener(view -> {
            if (null != actionListener) {
                actionListener.permissionButtonAction(Boolean.FALSE);
            }
        });
        // A transparent window background lets the layout draw its own shape. The checks cover the
        // case where the fragment is not shown as a dialog.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return v;
    }

    public void setActionListener(PermissionDialogFragmentListener actionListener) {
        this.actionListener = actionListener;
    }
}
