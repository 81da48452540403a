package com.solrafen.norranex.formulas;

/**
 * Runs one calculation session and hands its results to a ResultsListener.
 */
public interface SessionExecutor {
    void execute();
}
