package com.solrafen.norranex.navigation;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.navigation.transaction.Back;
import com.solrafen.norranex.navigation.transaction.Forward;
import com.solrafen.norranex.navigation.transaction.Transition;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import timber.log.Timber;

/**
 * Keeps one stack of NavigationStackItems per tab and reports each move as a Forward or Back
 * transition to the registered Dispatcher.
 */
public class FormManager {

    /**
     * Maps tab name to its stack. The bottom item is the tab's root form, and the pop methods
     * never remove it.
     */
    private Map<String, Stack<NavigationStackItem>> stacks = new HashMap<>();
    /**
     * May be null or name a tab with no stack. The guarded methods then do nothing.
     */
    private @Nullable String currentTab;
    private Dispatcher dispatcher = null;

    private void back(final NavigationStackItem from, final NavigationStackItem to,
                      @Nullable final Bundle launchExtras) {
        dispatch(new Back(from, to, launchExtras));
    }

    /**
     * Without a registered dispatcher, transitions are dropped but the stacks still change.
     */
    private void dispatch(final Transition transition) {
        if (dispatcher != null) {
            dispatcher.dispatch(transition);
        }
    }

    private void forward(final NavigationStackItem from, final NavigationStackItem to) {
        dispatch(new Forward(from, to));
    }

    private void popFormAction(@Nullable final SFormValue value, final boolean withResult) {
        // Reached only from popForm(value, withResult), which ensures the current tab exists and
        // holds more than one item. The value is stored on the form being left.
        NavigationStackItem fromItem = stacks.get(currentTab).peek();
        fromItem.value = value;
        if (!stacks.containsKey(currentTab)) {
            return;
        }
        final NavigationStackItem itemToBeRemoved;
        final NavigationStackItem item;
        if (stacks.get(currentTab).size() > 1) {
            itemToBeRemoved = stacks.get(currentTab).pop();
            item = stacks.get(currentTab).peek();
            @Nullable final Bundle extras;
            // With a result, the value travels to the previous form under "control_value_key".
            if (withResult) {
                extras = new Bundle();
                extras.putSerializable("control_value_key", value);
            } else {
                extras = null;
            }
            back(itemToBeRemoved, item, extras);
        } else {
            Timber.e("Empty stack = %s", currentTab);
        }
    }

    private void pushForm(final String formId, final Serializable value, final NavigationAction action, @Nullable Bundle extras, final boolean forResult) {
        // Does nothing when there is no current tab stack, and nothing is dispatched.
        if (currentTab == null || !stacks.containsKey(currentTab)) return;
        NavigationStackItem navigationStackItem = new NavigationStackItem(
                formId, action, value, extras, forResult
        );
        // The first form of a tab goes forward from null.
        NavigationStackItem prevForm = stacks.get(currentTab).size() > 0 ? stacks.get(currentTab).peek() : null;
        stacks.get(currentTab).push(navigationStackItem);

        forward(prevForm, navigationStackItem);
    }

    /**
     * add tab
     *
     * @param tab - tab name
     */
    public void addTab(final String tab) {
        // Adding a tab that already exists keeps its stack.
        if (!stacks.containsKey(tab)) {
            stacks.put(tab, new Stack<NavigationStackItem>());
        }
    }

    public void changeTab(final String tab) {
        changeTab(tab, new SFormValue(tab));
    }

    /**
     * change current tab
     *
     * @param tab   - tab name
     * @param value - control value
     */
    public void changeTab(final String tab, final SFormValue value) {
        // Captured before switching, so the Forward starts from the old tab's top form.
        NavigationStackItem currentFormPair = null;
        if (currentTab != null) {
            if (stacks.containsKey(currentTab) && stacks.get(currentTab).size() > 0) {
                currentFormPair = stacks.get(currentTab).peek();
            }
        }
        currentTab = tab;
        // The tab must have been added first. An empty tab gets its root pushed, and that Forward
        // starts from null rather than from the old tab.
        if (stacks.get(tab).size() == 0) {
            pushForm(tab, value, NavigationAction.CHANGE_TAB);
        } else {
            forward(currentFormPair, stacks.get(currentTab).peek());
        }
    }

    /**
     * check tab if it is exists
     *
     * @param tab - tab name
     * @return true if exists
     */
    public boolean containsTab(final String tab) { return stacks.containsKey(tab); }

    /**
     * set current tab
     *
     * @param tab - tab name
     * @return true if tab exists and is set as current
     */
    public boolean forceSetCurrentTab(@Nullable final String tab) {
        if (tab == null) return false;

        if (containsTab(tab)) {
            currentTab = tab;
            // Unlike changeTab, this pushes the root without dispatching any transition.
            if (stacks.get(currentTab).size() == 0) {
                NavigationStackItem item = new NavigationStackItem(tab, NavigationAction.CHANGE_TAB, new SFormValue(tab), null, false);
                stacks.get(currentTab).push(item);
            }
            return true;
        }
        return false;
    }

    public @Nullable String getCurrentTab() {
        return this.currentTab;
    }

    /**
     * Get size of current tab stack
     *
     * @return size
     */
    public int getCurrentTabSize() {
        if (this.currentTab == null || !stacks.containsKey(this.currentTab)) {
            return 0;
        }
        return stacks.get(this.currentTab).size();
    }

    /**
     * Get last item of tab stack
     *
     * @return value
     */
    public @Nullable Serializable getCurrentValue() {
        if (this.currentTab == null || !stacks.containsKey(this.currentTab)) {
            return null;
        }
        // Assumes a non-empty stack. Peek on an empty one throws EmptyStackException.
        return stacks.get(this.currentTab).peek().value;
    }

    public void popForm() {
        popForm(null);
    }

    public void popForm(@Nullable Bundle extras) {
        if (this.currentTab == null || !stacks.containsKey(this.currentTab)) return;
        // The root form stays, so a single-item stack is left untouched.
        if (stacks.get(this.currentTab).size() > 1) {
            NavigationStackItem itemToBeRemoved;
            NavigationStackItem item;
            if (!stacks.containsKey(this.currentTab)) {
                return;
            }
            if (stacks.get(this.currentTab).size() > 1) {
                itemToBeRemoved = stacks.get(this.currentTab).pop();
                item = stacks.get(this.currentTab).peek();
            } else {
                Timber.e("Empty stack = %s", this.currentTab);
                return;
            }
            back(itemToBeRemoved, item, extras);
        }
    }


    /**
     * Pop last item of tab stack and change value
     *
     * @param value      - change current control value
     * @param withResult - pass the value to the previous form
     */
    public void popForm(@Nullable final SFormValue value, final boolean withResult) {
        if (this.currentTab == null || !stacks.containsKey(this.currentTab)) return;
        if (stacks.get(this.currentTab).size() > 1) {
            popFormAction(value, withResult);
        }
    }

    /**
     * Push form to current tab
     *
     * @param formId @NonNull form identified
     * @param value  @NonNull form value
     */
    public void pushForm(final String formId, final Serializable value) {
        pushForm(formId, value, NavigationAction.DEFAULT);
    }

    /**
     * Push form to current tab with specified navigation action
     *
     * @param formId @NonNull form identified
     * @param value  @NonNull form value
     * @param action @NonNull navigation action
     */
    public void pushForm(final String formId, final Serializable value,
                         final NavigationAction action) {
        pushForm(formId, value, action, null);
    }

    public void pushForm(final String formId, final Serializable value, final NavigationAction action, @Nullable Bundle extras) {
        pushForm(formId, value, action, extras, false);
    }

    /**
     * Push form to current tab with specified navigation action.
     * The pushed item is marked as waiting for a result.
     *
     * @param formId @NonNull form identified
     * @param value  @NonNull form value
     * @param action @NonNull navigation action
     */
    public void pushFormForResult(final String formId, final Serializable value, final NavigationAction action) {
        pushFormForResult(formId, value, action, null);
    }

    public void pushFormForResult(final String formId, final Serializable value,
                                  final NavigationAction action, @Nullable final Bundle launchExtras) {
        // The item is flagged isForResult, and launchExtras are stored on it.
        pushForm(formId, value, action, launchExtras, true);
    }

    public void registerDispatcher(final Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * currentTab is not cleared. Later calls on it return early, 0 or null.
     */
    public void removeTab(final String tab) { stacks.remove(tab); }

    /**
     * This also leaves currentTab set.
     */
    public void resetTabs() {
        stacks.clear();
    }

    /**
     * set default current tab/control
     *
     * @param tab - control name
     */
    public void setDefaultTab(final String tab) { currentTab = tab; }

    public void unregisterDispatcher() {
        dispatcher = null;
    }

}
