/*
 * Checks and hands a calculation task to a FormulasScheduler. The task's callback is set to pass
 * each result through the scheduler's notifyResult to the caller's listener. A null task is
 * ignored, and a shut-down scheduler is ignored with an error log.
 */
package com.solrafen.norranex.formulas.tasks;

import timber.log.Timber;

public class FormulasHandler {
    private final FormulasScheduler formulasScheduler;

    public FormulasHandler(FormulasScheduler formulasScheduler) {
        this.formulasScheduler = formulasScheduler;
    }

    public void cancel() {
        formulasScheduler.cancel();
    }

    public void execute(
            BaseCalculationTask calculationTask,
            CalculationFinishListener listener
    ) {
        if (calculationTask == null) {
            return;
        }

        if (formulasScheduler.isShutdown()) {
            Timber.e("FormulasScheduler isShutdown");
            return;
        }

        calculationTask.setCallback((calculation, value, sessionId, index) -> formulasScheduler.notifyResult(listener, calculation, value, sessionId, index));

        formulasScheduler.execute(calculationTask);
    }
}
