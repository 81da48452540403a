package com.solrafen.norranex.application.activityresultbus;

import android.annotation.SuppressLint;

import com.solrafen.norranex.ui.view.SBundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries activity results back to the view that started the activity, also when the view was
 * rebuilt meanwhile: the view registers an SBundle and starts the activity with the request code
 * it gets; onActivityResult fetches that bundle with getData and fills in the result, which moves
 * it to the finished results that the form reads when it resumes.
 */
public final class ActivityResultBus {

    /**
     * Request codes must fit in the lower 16 bits (FragmentActivity's limit).
     */
    private static final int FIRST_REQUEST_CODE = 1000;
    private static final int MAX_REQUEST_CODE = 0xFFFF;

    private static final ActivityResultBus INSTANCE = new ActivityResultBus();

    @SuppressLint("UseSparseArrays")
    private final Map<Integer, SBundle> waiting = new HashMap<>();
    @SuppressLint("UseSparseArrays")
    private final Map<Integer, SBundle> finished = new HashMap<>();
    private int nextRequestCode = FIRST_REQUEST_CODE;

    private ActivityResultBus() {
    }

    public static ActivityResultBus getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the bundle and returns the request code to start the activity with.
     */
    public synchronized int generateRequestCode(SBundle bundle) {
        int requestCode = nextRequestCode;
        nextRequestCode = nextRequestCode == MAX_REQUEST_CODE ? FIRST_REQUEST_CODE : nextRequestCode + 1;
        waiting.put(requestCode, bundle);
        return requestCode;
    }

    /**
     * @return the bundle registered for the request code, now counted as finished, or null when
     * none was registered
     */
    public synchronized SBundle getData(int requestCode) {
        SBundle bundle = waiting.remove(requestCode);
        if (bundle != null) {
            finished.put(requestCode, bundle);
        }
        return bundle;
    }

    /**
     * @return a copy of the finished results, by request code
     */
    public synchronized Map<Integer, SBundle> getFinishedResults() {
        return new HashMap<>(finished);
    }

    public synchronized void clearFinishedResults() {
        finished.clear();
    }
}
