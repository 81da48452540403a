/*
 * Base for share buttons. execute builds a plain-text ACTION_SEND intent restricted to the package
 * a subclass names, then passes it with the subclass's app name to Utils.runExternalApp. The
 * shared text comes from makeShareText.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.content.Context;
import android.content.Intent;

import com.solrafen.norranex.config.controls.PostToSocialButton;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.utils.Utils;

import org.apache.commons.lang3.StringUtils;

public abstract class PostToSocialListener implements Executor {

    protected Context context;
    protected final SFormValue formValue;
    private final PostToSocialButton button;

    public PostToSocialListener(Context context, PostToSocialButton button, SFormValue formValue) {
        this.context = context;
        this.button = button;
        this.formValue = formValue;
    }

    private String makeShareText() {
        String textFieldId = button.getTextFieldId();
        // A non-blank text field id makes the text come from the form's datasource row. A null or
        // empty row, or one without that key, yields an empty string rather than the button's own
        // post text.
        if (StringUtils.isNotBlank(textFieldId)) {
            DatasourceItem datasourceItem = formValue.getDatasourceItem();
            if (datasourceItem == null || datasourceItem.isEmpty() || !datasourceItem.getRawValues().containsKey(textFieldId)) {
                return "";
            }
            // The cast assumes the field's raw value is a String.
            return (String) datasourceItem.getRawValues().get(textFieldId);
        }

        return button.getPostText();
    }

    @Override
    public void execute() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.setPackage(getAppPackageName());
        shareIntent.putExtra(Intent.EXTRA_TEXT, makeShareText());

        Utils.runExternalApp(context, getAppName(), shareIntent);
    }

    protected abstract String getAppPackageName();

    protected abstract String getAppName();
}
