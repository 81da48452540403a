/*
 * Shows a dialog that explains why a refused permission is needed and offers to open this app's
 * page in system settings. Build it with withContext, the setters and build, which copy the
 * context and texts into final fields; any text not set stays null. Nothing appears until
 * showExplanation is called.
 */
package norranex.store2phone.com.permissiondispatcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

/**
 * Explains why a permission the user refused is needed, and offers to open the app's system
 * settings, where it can be granted.
 */
public class PermissionDialog {
    private final Context context;
    private final String message;
    private final String openSettingsButtonText;
    private final String negativeButtonText;

    private PermissionDialog(Builder builder) {
        this.context = builder.context;
        this.message = builder.message;
        this.openSettingsButtonText = builder.openSettingsButtonText;
        this.negativeButtonText = builder.negativeButtonText;
    }

    public void showExplanation() {
        // The positive button opens settings and the negative button only dismisses the dialog, so
        // neither one reports the user's choice back.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(openSettingsButtonText, (dialog, which) -> openSettings())
                .setNegativeButton(negativeButtonText, (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void openSettings() {
        // A "package" URI holding this app's package name opens this app's details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Needed because startActivity from a context that is not an Activity, such as the
        // application context, fails without NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static class Builder {
        private final Context context;
        private String message;
        private String openSettingsButtonText;
        private String negativeButtonText;

        /**
         * Private, so withContext is the only way to get a builder, and the context is always set.
         */
        private Builder(Context context) {
            this.context = context;
        }

        public static Builder withContext(Context context) {
            return new Builder(context);
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setOpenSettingsButton(String text) {
            this.openSettingsButtonText = text;
            return this;
        }

        public Builder setNegativeButtonText(String text) {
            this.negativeButtonText = text;
            return this;
        }

        public PermissionDialog build() {
            return new PermissionDialog(this);
        }
    }
}
