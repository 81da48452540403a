package com.solrafen.norranex.ui.view.MultilineEntry;

import android.database.Observable;
import android.view.View;
import android.view.ViewGroup;

import com.solrafen.norranex.config.values.SFormValue;

/**
 * Base for item adapters. It holds the parent value for items and the observers told about data
 * changes.
 */
public abstract class ItemAdapter {

    private final AdapterDataObservable mObservable = new AdapterDataObservable();
    private SFormValue parentValue;

    public abstract int getCount();

    /**
     * This is null until setParentValue is called.
     */
    protected SFormValue getParentValue() {
        return parentValue;
    }

    public abstract View getView(ViewGroup parent, int position);

    public abstract boolean isEmpty();

    /**
     * Notifies the attached observers that the underlying data has been changed.
     */
    public final void notifyDataSetChanged() {
        mObservable.notifyChanged();
    }

    /**
     * Notifies the attached observers that the item at the given index has been removed.
     */
    public final void notifyItemRemoved(int index) {
        mObservable.notifyItemRemoved(index);
    }

    /**
     * Observable throws IllegalArgumentException for a null observer and IllegalStateException if
     * it is already registered.
     */
    public void registerAdapterDataObserver(DataObserver observer) {
        mObservable.registerObserver(observer);
    }

    /**
     * Set the parent value of items
     *
     * @param parentValue the parent value of items
     */
    public void setParentValue(SFormValue parentValue) {
        this.parentValue = parentValue;
    }

    /**
     * This throws IllegalStateException if the observer was never registered.
     */
    public void unregisterAdapterDataObserver(DataObserver observer) {
        mObservable.unregisterObserver(observer);
    }

    public interface DataObserver {

        void onChanged();

        void notifyItemRemoved(int index);
    }

    public static class AdapterDataObservable extends Observable<DataObserver> {

        public void notifyChanged() {
            // observers may unregister themselves while being notified,
            // so walk the list in reverse order.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onChanged();
            }
        }

        public void notifyItemRemoved(int index) {
            // Like notifyChanged, this walks the list in reverse so an observer may unregister
            // during its callback.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).notifyItemRemoved(index);
            }
        }
    }
}
