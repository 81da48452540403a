/*
 * An AlertDialog whose content is a layout holding a list and a clear button. The constructors
 * inflate that layout once and keep both views, and the getters hand them to callers that fill the
 * list and wire the button.
 */
package com.solrafen.norranex.ui.view.customListDialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.norranex.forms.R;

public class CustomListDialog extends AlertDialog {

    private ListView options;
    private Button clearButton;

    public CustomListDialog(Context context) {
        this(context, 0);
    }

    public CustomListDialog(Context context, int themeResId) {
        super(context, themeResId);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with a null parent is fine here because setView hands the view to the dialog,
        // which supplies its layout.
        @SuppressLint("InflateParams")
        View rootView = inflater.inflate(R.layout.alert_dialog_with_list, null);
        setView(rootView);

        options = rootView.findViewById(R.id.listViewOptions);
        clearButton = rootView.findViewById(R.id.clearButton);
    }

    public CustomListDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Chaining to the one-argument constructor makes sure the layout is inflated before the
        // cancel settings are applied.
        this(context);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    /**
     * @return reset button
     */
    public Button getClearButton() {
        return clearButton;
    }

    @Override
    public ListView getListView() {
        return options;
    }
}
