package com.solrafen.norranex.formulas;

import java.util.List;

/**
 * Receives the results of a whole calculation session at once.
 */
public interface ResultsListener {
    /**
     * @param results the CalculationResults of the session, in the order the calculations finished
     */
    void onResults(List results);
}
