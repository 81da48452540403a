/*
 * Holds shared presenter state: bind stores the form value and setPosition stores the row index.
 * The view's edit and delete clicks arrive here and are forwarded, with both values, to the
 * OnItemListener. Until they are set, the position stays 0 and the value stays null.
 */
package com.solrafen.norranex.ui.view.MultilineEntry.presenters;

import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.ui.view.MultilineEntry.itemviews.ItemView;

public abstract class AbstractItemPresenter implements ItemPresenter, ItemView.OnClickListener {
    protected OnItemListener onItemListener;
    private int position;
    private SFormValue formValue;

    @Override
    public void bind(SFormValue formValue) {
        this.formValue = formValue;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public SFormValue getSFormValue() {
        return formValue;
    }

    @Override
    public void onDelete() {
        // Without a listener the click is ignored; otherwise the value and position last stored
        // are reported.
        if (onItemListener == null) {
            return;
        }

        onItemListener.onItemDelete(formValue, position);
    }

    @Override
    public void onEdit() {
        if (onItemListener == null) {
            return;
        }

        onItemListener.onItemEdit(formValue, position);
    }

    @Override
    public void setOnItemListener(OnItemListener l) {
        this.onItemListener = l;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }
}
