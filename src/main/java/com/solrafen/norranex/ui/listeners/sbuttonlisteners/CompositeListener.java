package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A button action made of several titled actions; subclasses decide which of them runs.
 */
public abstract class CompositeListener implements Executor {

    private final List<TitledExecutor> executors = new ArrayList<>();

    /**
     * Adds an action after those added before.
     *
     * @return this, to chain calls
     */
    public CompositeListener add(TitledExecutor executor) {
        executors.add(executor);
        return this;
    }

    protected List<TitledExecutor> getExecutors() {
        return Collections.unmodifiableList(executors);
    }
}
