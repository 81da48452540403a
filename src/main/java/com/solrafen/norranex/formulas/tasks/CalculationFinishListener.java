/*
 * Notified with a finished calculation's result, session id and vertex index;
 * DefaultSessionExecutor uses it to advance levels.
 */
package com.solrafen.norranex.formulas.tasks;

import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.formulas.Calculation;

interface CalculationFinishListener {
    void onFinished(Calculation calculation, SValue result, String sessionId, Integer index);
}
