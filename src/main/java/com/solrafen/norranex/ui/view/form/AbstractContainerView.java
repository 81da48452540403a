/*
 * Base for form containers that show child SViews for a ContainerControl and pass values, enable
 * and visibility changes, listeners and activity results on to them. Subclasses say which children
 * are currently visible and bind an SFormValue into their content. init must run first; setValue
 * then stores the form value and calls bindContent. When a subclass reports a created page through
 * onPageCreated, each new child gets its value, its flags and the listeners this container holds,
 * and activity results that arrived earlier are replayed. Until then pageCreated stays false, so
 * refresh does nothing and activity results wait in afterPageCreatedTasks.
 */
package com.solrafen.norranex.ui.view.form;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solrafen.norranex.config.controls.ContainerControl;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.FormInput;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.HasInputHistory;
import com.solrafen.norranex.interfaces.HasSerializableState;
import com.solrafen.norranex.interfaces.Refreshable;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.interfaces.ViewLifecycleListener;
import com.solrafen.norranex.ui.CustomMenuItem;
import com.solrafen.norranex.ui.listeners.UserInputListener;
import com.solrafen.norranex.ui.view.DSCalculatedFieldView;
import com.solrafen.norranex.ui.view.RadioInputManager;
import com.solrafen.norranex.ui.view.SBundle;
import com.solrafen.norranex.ui.view.SButtonListener;
import com.solrafen.norranex.ui.view.SCanBeChanged;
import com.solrafen.norranex.ui.view.SClickable;
import com.solrafen.norranex.ui.view.SSearchable;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.ui.view.SViewFactory;
import com.solrafen.norranex.ui.view.WaitActivityResult;
import com.solrafen.norranex.ui.view.WantToAppMenu;
import com.solrafen.norranex.ui.view.advanced.list.view.SBaseListView;
import com.solrafen.norranex.utils.InputHistoryManager;
import com.solrafen.norranex.utils.ViewUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractContainerView extends FrameLayout implements SView, ContainerView, ContainerDataObserver,
        HasSerializableState, WantToAppMenu, WaitActivityResult, Refreshable, SClickable, SSearchable, SCanBeChanged,
        ViewLifecycleListener {

    /**
     * Copied from the control in init, but setControlId can overwrite it afterwards.
     */
    private String controlId;
    /**
     * Reset to false by init and set to true at the end of onPageCreated; decides whether refresh
     * does anything and whether activity results are delivered now or queued.
     */
    private boolean pageCreated;
    /**
     * Set through setValue; onPageCreated looks up each child's value in this value's parent.
     */
    @Nullable
    private SFormValue formValue = null;
    /**
     * The listener setters only store their argument here; children receive it in onPageCreated,
     * so children built before a setter call keep the earlier listener.
     */
    private SButtonListener sButtonClickListener;
    private double scale;
    private SViewFactory viewFactory;
    @Nullable
    private SViewListener sViewListener;
    @Nullable
    private SBaseListView.SearchListener searchListener;
    /**
     * Runnables queued before a page exists; onPageCreated runs them in insertion order and
     * removes each one after it runs.
     */
    private List<Runnable> afterPageCreatedTasks = new ArrayList<>();
    private ContainerControl control;
    private UserInputListener userInputListener;

    public AbstractContainerView(Context context) {
        super(context);
    }

    /**
     * Offers the bundle to each WaitActivityResult child in list order and stops at the first that
     * reports it handled; returns false for an empty list or when no child handles it.
     */
    private boolean onActivityResult(SBundle sBundle, List<SView> visibleViews) {
        boolean handled = false;
        for (SView view : visibleViews) {
            if (view instanceof WaitActivityResult) {
                handled = ((WaitActivityResult) view).onActivityResult(sBundle);
                if (handled) {
                    break;
                }
            }
        }
        return handled;
    }

    /**
     * refreshViews routes every Refreshable child through here, so refresh() and onPageCreated
     * both skip calculated fields.
     */
    private void refreshView(Refreshable refreshable) {
        if (refreshable instanceof DSCalculatedFieldView) {
            // Calculated fields are not refreshed here
        } else {
            refreshable.refresh();
        }
    }

    private void refreshViews() {
        refreshViews(getVisibleViews());
    }

    /**
     * The multipage subclass returns the controls of every page in page order.
     */
    abstract List<Control> getAllVisibleControls();

    /**
     * Called by setValue after formValue is stored, so implementations can already read
     * getValue().
     */
    public abstract void bindContent(@NonNull SFormValue value);

    @Nullable
    protected SButtonListener getButtonClickListener() {
        return sButtonClickListener;
    }

    public ContainerControl getControl() {
        return control;
    }

    @Override
    public String getControlId() {
        return this.controlId;
    }

    @Override
    public List<CustomMenuItem> getCustomMenuItem() {
        return Collections.emptyList();
    }

    public double getScale() {
        return this.scale;
    }

    @Nullable
    public SBaseListView.SearchListener getSearchListener() {
        return searchListener;
    }

    @Override
    @Nullable
    public abstract Serializable getState();

    @Override
    public SFormValue getValue() {
        return formValue;
    }

    @Nullable
    public SViewFactory getViewFactory() {
        return this.viewFactory;
    }

    /**
     * Returns null when no visible child has that id; the notify methods then return without
     * effect.
     */
    @Nullable
    abstract SView getVisibleViewById(String controlId);

    /**
     * Every lookup, refresh and activity-result delivery in this class works only on this list.
     */
    abstract List<SView> getVisibleViews();

    /**
     * Resets pageCreated, so after another init activity results are queued again until the next
     * page is created.
     */
    public void init(ContainerControl control, double scale, SViewFactory viewFactory) {
        this.control = control;
        this.controlId = control.getControlId();
        this.scale = scale;
        this.viewFactory = viewFactory;
        this.pageCreated = false;

    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    /**
     * A null id, or an id with no visible child, is ignored, so a change for a control that is not
     * currently visible is not applied here.
     */
    @Override
    public void notifyEnableChanged(String controlId, boolean enable) {
        if (controlId == null) {
            return;
        }
        SView view = getVisibleViewById(controlId);
        if (view == null) {
            return;
        }
        view.setViewEnabled(enable);
    }

    @Override
    public void notifyValueChanged(SValue value) {
        if (value == null) {
            return;
        }
        SView view = getVisibleViewById(value.getControlId());
        if (view == null) {
            return;
        }

        // A Refreshable child re-reads its state instead of receiving the value, and this call
        // bypasses refreshView, so calculated fields are refreshed here too.
        if (view instanceof Refreshable) {
            ((Refreshable) view).refresh();
        } else {
            view.setValue(value);
        }
    }

    /**
     * Scans the visible children directly and updates only the first whose id matches; controlId
     * must be non-null because equals is called on it.
     */
    @Override
    public void notifyVisibleChanged(String controlId, boolean visible) {
        List<SView> views = getVisibleViews();
        for (SView view : views) {
            if (controlId.equals(view.getControlId())) {
                view.setVisible(visible);
                break;
            }
        }
    }

    /**
     * Before a page exists the result is wrapped in an ActivityResultsTask and false is returned,
     * even if a child handles it later when the task runs.
     */
    @Override
    public boolean onActivityResult(SBundle sBundle) {
        if (pageCreated) {
            return onActivityResult(sBundle, getVisibleViews());
        } else {
            // Deliver the result once the page has been created
            ActivityResultsTask task = new ActivityResultsTask(sBundle);
            afterPageCreatedTasks.add(task);
            return false;
        }
    }

    /**
     * Refreshes the new page's children, then for each one takes its value from the parent of
     * formValue by control id, applies the visible and enabled flags, links the value back to that
     * parent and passes on this container's listeners. formValue and its parent must be set,
     * because both are dereferenced for every child.
     */
    protected void onPageCreated(List<SView> viewsBeforeCreation, List<SView> viewsForPage) {
        refreshViews(viewsForPage);
        for (SView view : viewsForPage) {
            String controlId = view.getControlId();
            final Control control = this.control.getControlByControlId(controlId);
            SValue valueByControlId = formValue.getParentValue().getValueByControlId(controlId);
            if (valueByControlId != null) {
                view.setVisible(valueByControlId.isVisible());
                view.setViewEnabled(valueByControlId.isEnabled());
                valueByControlId.setParentValue(formValue.getParentValue());
            }
            // Runs even when no value was found, so the child then receives null.
            view.setValue(valueByControlId);
            if (view instanceof SClickable) {
                ((SClickable) view).setSButtonClickListener(sButtonClickListener);
            }
            // History is configured only for children that support it and whose control is a
            // FormInput, and the child is registered with InputHistoryManager only when saving is
            // on.
            if (view instanceof HasInputHistory && control instanceof FormInput) {
                HasInputHistory hasInputHistory = (HasInputHistory) view;
                FormInput formInput = (FormInput) control;
                hasInputHistory.setHistoryEnabled(formInput.isSaveInputHistory());
                if (formInput.isSaveInputHistory()) {
                    InputHistoryManager.setInputHistory(control.getControlId(), hasInputHistory);
                }
            }
            view.setSViewListener(sViewListener);
            if (view instanceof SSearchable) {
                ((SSearchable) view).setSearchListener(getSearchListener());
            }
            if (view instanceof SCanBeChanged) {
                ((SCanBeChanged) view).setUserInputListener(userInputListener);
            }

        }
        // Set before the queued tasks run, so anything they trigger sees the page as created and
        // nothing is queued again; removing through the iterator makes each task run once.
        pageCreated = true;
        Iterator<Runnable> iterator = this.afterPageCreatedTasks.iterator();
        while (iterator.hasNext()) {
            iterator.next().run();
            iterator.remove();
        }
    }

    /**
     * Does nothing until a page has been created.
     */
    @Override
    public void refresh() {
        if (pageCreated) {
            refreshViews();
        }
    }

    public void refreshViews(List<SView> views) {
        for (SView view : views) {
            if (view instanceof Refreshable) {
                refreshView((Refreshable) view);
            }
        }
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public void setSButtonClickListener(SButtonListener sButtonClickListener) {
        this.sButtonClickListener = sButtonClickListener;
    }

    @Override
    public void setSViewListener(@Nullable SViewListener sViewListener) {
        this.sViewListener = sViewListener;
    }

    @Override
    public void setSearchListener(SBaseListView.SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    @Override
    public void setUserInputListener(UserInputListener userInputListener) {
        this.userInputListener = userInputListener;
    }

    /**
     * Stores the value before bindContent so the subclass can read it through getValue.
     */
    public void setValue(SFormValue value) {
        this.formValue = value;
        bindContent(value);
    }

    /**
     * The argument must be an SFormValue or the cast throws ClassCastException.
     */
    @Override
    public void setValue(SValue value) {
        setValue((SFormValue) value);
    }

    @Override
    public void setViewEnabled(boolean enable) {
        setEnabled(enable);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    @Override
    public void updateRadioInputValue(String groupId, String inputControlId, boolean checked) {
        List<SView> views = getVisibleViews();
        // Updates the radio group through RadioInputManager, using the form value and only the
        // currently visible children.
        RadioInputManager.updateRadioInputValue(formValue, views, groupId, inputControlId, checked);
    }

    /**
     * Empty serializable base for the state objects subclasses return from getState.
     */
    public static abstract class ContainerState implements Serializable {

    }

    /**
     * Holds a bundle until a page exists, then offers it to the children visible when it runs
     * rather than when it was queued; whether a child handled it is discarded.
     */
    private final class ActivityResultsTask implements Runnable {

        private final SBundle sBundle;

        public ActivityResultsTask(SBundle sBundle) {
            this.sBundle = sBundle;
        }

        @Override
        public void run() {
            List<SView> visibleViews = getVisibleViews();
            onActivityResult(sBundle, visibleViews);
        }

    }

}
