package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

/**
 * One action a button (or a task chained after one) runs when it fires.
 */
public interface Executor {

    void execute();
}
