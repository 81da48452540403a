/*
 * Defines the contract between a list row and its owner: the owner binds a form value, sets the
 * row's position and listens for edit and delete requests.
 */
package com.solrafen.norranex.ui.view.MultilineEntry.presenters;

import android.view.View;

import com.solrafen.norranex.config.values.SFormValue;

public interface ItemPresenter {
    void bind(SFormValue value);

    int getPosition();

    SFormValue getSFormValue();

    View getView();

    void setOnItemListener(OnItemListener listener);

    void setPosition(int position);

    interface OnItemListener {
        void onItemDelete(SFormValue value, int position);

        void onItemEdit(SFormValue value, int position);
    }
}
