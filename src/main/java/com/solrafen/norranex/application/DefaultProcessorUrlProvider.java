package com.solrafen.norranex.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.norranex.forms.R;
import com.solrafen.norranex.common.GlobalApplication;

/**
 * Reads the processor URL from the settings: the value stored under PROCESSOR_URL_KEY in the
 * SharedPreferences file PREFS_NAME when there is one, otherwise the string resource
 * R.string.processor_url.
 */
public class DefaultProcessorUrlProvider implements ProcessorUrlProvider {

    public static final String PREFS_NAME = "processor_settings";
    public static final String PROCESSOR_URL_KEY = "processor_url";

    private final Context context;

    public DefaultProcessorUrlProvider() {
        this(GlobalApplication.getInstance().getAppContext());
    }

    public DefaultProcessorUrlProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getProcessorUrl() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String url = prefs.getString(PROCESSOR_URL_KEY, null);
        if (url == null || url.isEmpty()) {
            url = context.getString(R.string.processor_url);
        }
        return url;
    }
}
