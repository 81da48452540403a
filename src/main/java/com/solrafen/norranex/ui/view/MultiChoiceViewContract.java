/*
 * Declares what a multi-choice view exposes: its context, an internal progress toggle, the current
 * list value, change notification, an input listener and clearing.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;

import com.solrafen.norranex.config.values.SListValue;
import com.solrafen.norranex.ui.listeners.UserInputListener;

public interface MultiChoiceViewContract {

    Context getContext();
    void showInternalProgress(boolean isShow);

    SListValue getValue();
    void valueChanged(SListValue value);
    UserInputListener getListener();
    void clear();
}
