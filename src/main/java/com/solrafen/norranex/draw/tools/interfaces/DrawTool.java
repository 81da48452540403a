package com.solrafen.norranex.draw.tools.interfaces;

import android.graphics.Canvas;
import android.graphics.Point;

import java.util.List;

/**
 * One drawing step on the SignView: started by a touch, fed the points of the move, stopped when
 * the finger lifts, then kept in history and drawn again on every redraw.
 */
public interface DrawTool {

    void start(Point start);

    void progress(List<Point> points);

    void stop();

    /**
     * Drops the step, so it is neither drawn nor saved.
     */
    void cancel();

    void draw(Canvas canvas);

    /**
     * Whether the finished step changed anything worth a history entry.
     */
    boolean saveInHistory();

    boolean shouldDraw();
}
