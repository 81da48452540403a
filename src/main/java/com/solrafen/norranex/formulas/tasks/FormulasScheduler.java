/*
 * Contract for running calculation tasks, discarding pending ones and delivering each result to a
 * CalculationFinishListener.
 */
package com.solrafen.norranex.formulas.tasks;

import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.formulas.Calculation;

public interface FormulasScheduler {
    void cancel();

    void execute(BaseCalculationTask task);

    boolean isShutdown();

    void notifyResult(CalculationFinishListener listener, Calculation calculation, SValue value, String sessionId, Integer index);
}
