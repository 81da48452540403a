package com.solrafen.norranex.ui.view.PDFForms.actions;

import android.app.Activity;
import android.content.Context;

import com.solrafen.norranex.ui.view.PDFForms.PdfField;

/**
 * An action on a field of a PDF form that starts an activity and fills the field from its result.
 * run() tells the listener that this action now waits for a result; the viewer hands the result
 * back through setExternalValue, and the action reports the field's new value through
 * notifyValueChanged.
 */
public abstract class SetValueFromActivityAction implements Runnable {

    /**
     * The PDF viewer the action works for.
     */
    public interface Listener {
        void onActionStarted(SetValueFromActivityAction action);

        void onValueChanged(SetValueFromActivityAction action, String value);
    }

    private final Context context;
    private final String parentControlId;
    private final PdfField itemOptions;
    private final String parentId;
    private Listener listener;

    protected SetValueFromActivityAction(Context context, String parentControlId, PdfField itemOptions, String parentId) {
        this.context = context;
        this.parentControlId = parentControlId;
        this.itemOptions = itemOptions;
        this.parentId = parentId;
    }

    /**
     * @return the drawable shown for the action
     */
    public abstract int getIcon();

    /**
     * Takes the result of the started activity (a file path or an SLocationValue).
     */
    public abstract void setExternalValue(Object object);

    @Override
    public void run() {
        if (listener != null) {
            listener.onActionStarted(this);
        }
    }

    protected void notifyValueChanged(String value) {
        if (listener != null) {
            listener.onValueChanged(this, value);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * The activity that starts the activities for a result; the context must be one.
     */
    protected Activity getActivityStarter() {
        return (Activity) context;
    }

    public String getParentControlId() {
        return parentControlId;
    }

    public String getParentId() {
        return parentId;
    }

    public PdfField getItemOptions() {
        return itemOptions;
    }
}
