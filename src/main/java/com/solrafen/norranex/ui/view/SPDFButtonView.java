/*
 * Displays a PDF button whose image depends on whether the PDF at the value's URL is already in
 * the downloads cache. refresh sets the value's path to the loaded image when a loaded image URL
 * exists and the cached file is present, and to the not-loaded image otherwise. It then applies
 * the value again so the view uses the new path. All setValue overloads cast to SPdfButtonValue
 * and pass the value to the superclass.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;

import com.solrafen.norranex.config.controls.PDFButton;
import com.solrafen.norranex.config.values.SFileTextValue;
import com.solrafen.norranex.config.values.SPdfButtonValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.Refreshable;
import com.solrafen.norranex.storage.InternalStorageProvider;

import org.apache.commons.lang3.StringUtils;

public class SPDFButtonView extends SCustomButtonView implements Refreshable {
    public SPDFButtonView(Context context, PDFButton pdf) {
        super(context,pdf);
    }

    public boolean isLoaded() {
        // True only when the cache file built from the PDF URL exists on disk.
        return InternalStorageProvider.getInstance().getAppStorage().downloads().newCachedFile(((SPdfButtonValue) getValue()).getPdfUrl(), "pdf", 2).exists();
    }

    @Override
    public void refresh() {
        // A blank loaded-image URL falls back to the not-loaded image, even when the PDF is
        // cached.
        if (StringUtils.isNotBlank(((SPdfButtonValue) getValue()).getLoadedImageUrl()) && isLoaded()) {
            ((SPdfButtonValue) getValue()).setPath(((SPdfButtonValue) getValue()).getLoadedImageUrl());
        } else {
            ((SPdfButtonValue) getValue()).setPath(((SPdfButtonValue) getValue()).getNotLoadedImageUrl());
        }
        // Sets the same value object again so the superclass applies the path that was just
        // changed.
        setValue((SPdfButtonValue) getValue());
    }

    public void setValue(SPdfButtonValue sPdfButtonValue) {
        super.setValue(sPdfButtonValue);
    }

    @Override
    public void setValue(SFileTextValue sFileTextValue) {
        setValue((SPdfButtonValue) sFileTextValue);
    }

    @Override
    public void setValue(SValue value) {
        // Any other SValue subtype throws ClassCastException here.
        setValue((SPdfButtonValue) value);
    }
}
