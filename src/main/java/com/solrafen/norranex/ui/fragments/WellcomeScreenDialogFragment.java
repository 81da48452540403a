/*
 * Shows a welcome dialog that cannot be cancelled, on first launch only. The static show call
 * checks the first-run flag in PermissionDialogPreferences. The accept button goes through the
 * action listener, which onCreateView sets to dismiss the dialog and clear that flag. After that,
 * later show calls do nothing.
 */
package com.solrafen.norranex.ui.fragments;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.norranex.forms.R;

public class WellcomeScreenDialogFragment extends DialogFragment {

    private PermissionDialogFragmentListener actionListener;

    /**
     * Does nothing unless the first-run flag is still set; the dialog is added under the tag
     * "wellcomeDialog".
     */
    public static void show(@NonNull final FragmentManager manager){
        boolean firstAppLaunch = new PermissionDialogPreferences().isFirstAppRun();
        if (firstAppLaunch){
            WellcomeScreenDialogFragment dialogFragment = new WellcomeScreenDialogFragment();
            dialogFragment.show(manager, "wellcomeDialog");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        setCancelable(false);
        final View view = inflater.inflate(R.layout.wellcome_screen_layout, container, false);
        final Button button = view.findViewById(R.id.wellcome_accept_button);
        final TextView privacyText = view.findViewById(R.id.wellcom_privacy_description);
        // LinkMovementMethod makes links inside the privacy text clickable.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());

        // The click reads actionListener at click time, so the listener set further down is the
        // one used.
        button.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.permissionButtonAction(true);
            }
        });
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        // Replaces any listener given before the view was created, so accepting always dismisses
        // the dialog and clears the first-run flag.
        setActionListener(isAccept -> {
            dismiss();
            new PermissionDialogPreferences().setFirstAppRun(false);
        });
        return view;
    }

    public void setActionListener(@Nullable final PermissionDialogFragmentListener listener) {
        actionListener = listener;
    }
}
