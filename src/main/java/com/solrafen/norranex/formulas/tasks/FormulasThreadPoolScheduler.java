/*
 * Lazily created singleton that runs calculation tasks on a thread pool sized from the processor
 * count and posts results to the Android main thread. Before a task is queued, execute removes a
 * pending task equal to it. When an equal but distinct task was found, its callback is cleared so
 * the superseded calculation reports nothing.
 */
package com.solrafen.norranex.formulas.tasks;

import android.os.Handler;
import android.os.Looper;

import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.formulas.Calculation;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

public class FormulasThreadPoolScheduler implements FormulasScheduler {
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile FormulasThreadPoolScheduler INSTANCE;

    private static final int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();

    /**
     * Bound to the main looper, so every listener call made through notifyResult runs on the UI
     * thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "FormulasTPS #" + count.getAndIncrement());
        }
    };

    private ThreadPoolExecutor threadPoolExecutor;

    private FormulasThreadPoolScheduler() {
        // Core size is the processor count and the maximum is twice that, so 4 cores gives 4 and 8
        // threads; idle non-core threads end after 30 seconds.
        threadPoolExecutor = new ThreadPoolExecutor(
                NUMBER_OF_CORES,
                NUMBER_OF_CORES * 2,
                30,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                threadFactory
        );
    }

    public static FormulasThreadPoolScheduler getInstance() {
        if (INSTANCE == null) {
            synchronized (FormulasThreadPoolScheduler.class) {
                if (INSTANCE == null) {
                    INSTANCE = new FormulasThreadPoolScheduler();
                }
            }
        }

        return INSTANCE;
    }

    @Override
    public void cancel() {
        // Only discards tasks still waiting in the queue; tasks that are already running are not
        // interrupted.
        threadPoolExecutor.getQueue().clear();
    }

    @Override
    public void execute(BaseCalculationTask task) {
        BaseCalculationTask duplicate = null;
        for (Runnable queued : threadPoolExecutor.getQueue()) {
            // Uses BaseCalculationTask.equals to find a queued task equal to the new one; the
            // identity check skips the new task itself if it is already queued.
            if (queued != task && queued instanceof BaseCalculationTask && task.equals(queued)) {
                duplicate = (BaseCalculationTask) queued;
                break;
            }
        }
        boolean removed = threadPoolExecutor.remove(task);

        Timber.d("duplicate = " + removed + "|controlId = " + task.getCalculation().getControlId());

        // The found task loses its callback only when remove succeeded; the log above prints that
        // result under the label "duplicate".
        if (removed && duplicate != null) {
            duplicate.setCallback(null);
        }

        threadPoolExecutor.execute(task);
    }

    @Override
    public boolean isShutdown() {
        return threadPoolExecutor.isShutdown();
    }

    @Override
    public void notifyResult(
            CalculationFinishListener listener,
            Calculation calculation,
            SValue value,
            String sessionId, Integer index) {
        // The listener runs later on the main thread, not on the pool thread that finished the
        // calculation.
        handler.post(() -> listener.onFinished(calculation, value, sessionId, index));
    }
}
