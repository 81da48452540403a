/*
 * The view-side operations a document Implementation calls back into when it stores a picked file,
 * clears state or needs the current value and context.
 */
package com.solrafen.norranex.ui.view.documentinput;

import android.content.Context;

import com.solrafen.norranex.config.values.SDocumentValue;

import java.io.File;

public interface DocumentInputViewContract {

    void clear();
    Implementation getImpl();
    String getControlId();
    Context getContext();
    SDocumentValue getValue();
    void setFile(File file);
    void notifyUserInputListener();

}
