/*
 * Receives a task's result, or null after a failure, with its session id and index.
 */
package com.solrafen.norranex.formulas.tasks;

import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.formulas.Calculation;

interface CalculationCallback {
    void onResult(Calculation calculation, SValue result, String sessionId, Integer index);
}
