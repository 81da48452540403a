package com.solrafen.norranex.draw.tools;

import android.graphics.Point;

import com.solrafen.norranex.draw.tools.interfaces.DrawTool;

import java.util.List;

/**
 * Keeps the life cycle of a step: started, stopped or cancelled. Subclasses get the points
 * through onStart and onProgress.
 */
public abstract class BaseTool implements DrawTool {

    private boolean started;
    private boolean stopped;
    private boolean cancelled;

    @Override
    public void start(Point start) {
        started = true;
        onStart(start);
    }

    @Override
    public void progress(List<Point> points) {
        // Points arriving before start or after stop/cancel are ignored.
        if (started && !stopped && !cancelled && !points.isEmpty()) {
            onProgress(points);
        }
    }

    @Override
    public void stop() {
        stopped = true;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean saveInHistory() {
        return started && !cancelled;
    }

    @Override
    public boolean shouldDraw() {
        return started && !cancelled;
    }

    protected abstract void onStart(Point start);

    protected abstract void onProgress(List<Point> points);
}
