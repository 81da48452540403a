package com.solrafen.norranex.ui.view.MultilineEntry;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * Shows the remove/cancel bar over a row of a multiline entry. Remove hands the row's position to
 * the DismissListener; cancel just takes the bar away. One bar serves every row, so opening it on
 * a row takes it off any other.
 */
public class ActionsItemHelper implements ActionView.Callback {

    /**
     * Told when the user confirmed removing the row at position.
     */
    public interface DismissListener {
        void onDismiss(int position);
    }

    private final ActionView actionView;
    private final DismissListener dismissListener;
    private int position = -1;

    public ActionsItemHelper(ActionView actionView, DismissListener dismissListener) {
        this.actionView = actionView;
        this.dismissListener = dismissListener;
        actionView.setCallback(this);
    }

    /**
     * Puts the bar over itemView, in the parent that holds the row. The row is wrapped in a frame
     * once, so the bar can cover it.
     */
    public void openActionView(View itemView, int position) {
        closeActionView();
        ViewParent parent = itemView.getParent();
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        FrameLayout frame;
        if (parent instanceof ItemFrame) {
            frame = (FrameLayout) parent;
        } else {
            ViewGroup rowParent = (ViewGroup) parent;
            int index = rowParent.indexOfChild(itemView);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            rowParent.removeViewAt(index);
            frame = new ItemFrame(itemView);
            frame.addView(itemView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            rowParent.addView(frame, index, params);
        }
        this.position = position;
        actionView.setBackgroundColor(actionView.getDismissViewBackgroundColor());
        frame.addView(actionView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void closeActionView() {
        ViewParent parent = actionView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(actionView);
        }
        position = -1;
    }

    @Override
    public void onRemove() {
        int removed = position;
        closeActionView();
        if (removed >= 0) {
            dismissListener.onDismiss(removed);
        }
    }

    @Override
    public void onCancel() {
        closeActionView();
    }

    /**
     * Frame a row is wrapped in while the bar may cover it.
     */
    private static class ItemFrame extends FrameLayout {
        ItemFrame(View row) {
            super(row.getContext());
        }
    }
}
