/*
 * Runs each task directly on the calling thread and passes results straight to the finish
 * listener; cancel does nothing, and the scheduler never reports itself shut down.
 */
package com.solrafen.norranex.formulas.tasks;

import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.formulas.Calculation;

public class FormulasCurrentThreadScheduler implements FormulasScheduler {
    @Override
    public void cancel() {

    }

    @Override
    public void execute(BaseCalculationTask task) {
        // Returns only after the task has finished.
        task.run();
    }

    @Override
    public boolean isShutdown() {
        return false;
    }

    @Override
    public void notifyResult(CalculationFinishListener listener, final Calculation calculation, final SValue result, final String sessionId,
                             final Integer index) {
        listener.onFinished(calculation, result, sessionId, index);
    }
}
