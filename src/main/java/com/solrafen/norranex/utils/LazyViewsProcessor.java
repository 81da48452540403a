package com.solrafen.norranex.utils;

import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.interfaces.LazyView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Collects the values of views that hand their value over only on request (LazyView) into the
 * form value.
 */
public final class LazyViewsProcessor {

    private LazyViewsProcessor() {
    }

    /**
     * Asks every LazyView among views for its value and stores each value it gives (a null value
     * is skipped). runAfter, if any, runs once all of them have answered, also when there are none.
     */
    public static void process(List views, final SFormValue formValue, final Runnable runAfter) {
        List<LazyView> lazyViews = new ArrayList<>();
        if (views != null) {
            for (Object view : views) {
                if (view instanceof LazyView) {
                    lazyViews.add((LazyView) view);
                }
            }
        }
        if (lazyViews.isEmpty()) {
            if (runAfter != null) {
                runAfter.run();
            }
            return;
        }
        final AtomicInteger pending = new AtomicInteger(lazyViews.size());
        for (LazyView lazyView : lazyViews) {
            lazyView.getLazyValue(value -> {
                if (value != null) {
                    formValue.addControlValue(value);
                }
                if (pending.decrementAndGet() == 0 && runAfter != null) {
                    runAfter.run();
                }
            });
        }
    }
}
