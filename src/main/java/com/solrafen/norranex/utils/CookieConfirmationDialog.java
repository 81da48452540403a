/*
 * Shows a themed bottom sheet that asks the user to accept or decline cookies and reports the
 * choice through a Listener. Colors come from the application theme, and all four texts are looked
 * up by key through Utils.getLocalString. The message is rendered as HTML with tappable links.
 * Either button closes the sheet first and then calls the matching listener method.
 */
package com.solrafen.norranex.utils;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.config.themes.AppTheme;

public abstract class CookieConfirmationDialog {

    /**
     * Callback for the user's choice; one method runs per button press, and a null listener is
     * allowed.
     */
    public interface Listener {
        void onAccept();
        void onCancel();
    }

    public static void show(Context ctxt, Listener listener) {
        AppTheme theme = NorranexApplication.getAppTheme();

        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(ctxt);
        // Not cancelable, so back presses and outside taps do not close the sheet; the user must
        // press one of the two buttons.
        bottomSheetDialog.setCancelable(false);

        // Once shown, the Material sheet container is fully expanded so the whole message and both
        // buttons are visible instead of only the peek height.
        bottomSheetDialog.setOnShowListener(dialog -> {
            FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        });

        // Inflated without a parent, so layout params on the root of cookie_layout are not applied
        // until setContentView attaches it.
        final View view = LayoutInflater.from(ctxt).inflate(R.layout.cookie_layout, null);
        view.setBackgroundColor(theme.getBackgroundColor());

        TextView title = view.findViewById(R.id.title);
        title.setText(Utils.getLocalString("cookieConfirmationTitle", "Cookie"));
        title.setTextColor(theme.getTextLabelTheme().getColor().getValue());

        TextView cookieMessage = view.findViewById(R.id.cookie_message);
        // Needed for links in the HTML message to react to taps; fromHtml alone only styles them.
        cookieMessage.setMovementMethod(LinkMovementMethod.getInstance());
        cookieMessage.setText(Html.fromHtml(Utils.getLocalString("cookieConfirmationMessage", "The cookie consent message")));
        cookieMessage.setTextColor(theme.getTextLabelTheme().getColor().getValue());
        cookieMessage.setLinkTextColor(theme.getNavBarColor());

        Button decline = view.findViewById(R.id.decline);
        decline.setTextColor(theme.getButtonTheme().getTextColor());
        decline.setText(Utils.getLocalString("cookieConfirmationNoButton", "I disagree"));
        decline.setOnClickListener(v -> {
            bottomSheetDialog.cancel();
            if (listener != null) {
                listener.onCancel();
            }
        });

        Button ok = view.findViewById(R.id.agree);
        ok.setTextColor(theme.getButtonTheme().getTextColor());
        ok.setText(Utils.getLocalString("cookieConfirmationYesButton", "I agree"));
        ok.setOnClickListener(v -> {
            bottomSheetDialog.cancel();
            if (listener != null) {
                listener.onAccept();
            }
        });
        ok.setBackgroundColor(theme.getNavBarColor());

        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }
}
