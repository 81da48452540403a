/*
 * Builds a 300 by 200 DrawView inside a bare Robolectric activity and drives it with synthetic
 * touch strokes on the page view. The tests then check that the SignView's change flag and the
 * enabled state of the undo and redo buttons follow each stroke, undo and redo. Setup runs before
 * each test and fills the three view fields that the stroke helper and the tests share.
 */
package com.solrafen.norranex.draw.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solrafen.draw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The drawing screen's page: strokes drawn with the finger, undone and redone from its buttons. */
@RunWith(RobolectricTestRunner.class)
public class DrawViewTest {

    private DrawView drawView;
    private SignView signView;
    private View page;

    @Before
    public void openDrawing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DrawView.Options options = new DrawView.Options();
        options.width = 300;
        options.height = 200;
        drawView = new DrawView(activity, options);
        activity.setContentView(drawView);
        // Runs the main looper's queued tasks, so anything posted while the view was attached has
        // run before the child views are looked up and touched.
        shadowOf(Looper.getMainLooper()).idle();
        signView = drawView.findViewById(R.id.sign_view);
        page = drawView.findViewById(R.id.sign_view_wrapper);
    }

    /**
     * Sends one whole gesture on one down time, 10 ms apart: down at fromX, a move to the
     * midpoint, a move to toX, then up, with y stepping 50, 60, 70. For stroke(10, 100) the moves
     * land at x 55 and then 100.
     */
    private void stroke(int fromX, int toX) {
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2f, 60, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 70, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, 70, 0));
    }

    @Test
    public void strokeIsUndoneAndRedoneFromTheButtons() {
        View undo = drawView.findViewById(R.id.undo_button);
        View redo = drawView.findViewById(R.id.redo_button);
        stroke(10, 100);
        assertTrue(signView.getHasChanges());
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        undo.performClick();
        assertFalse(signView.getHasChanges());
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());

        redo.performClick();
        assertTrue(signView.getHasChanges());
        assertFalse(redo.isEnabled());
    }

    @Test
    public void undoPastTheFirstStrokeStopsThereAndANewStrokeDropsTheRedo() {
        stroke(10, 100);
        // The second undo has nothing left to remove, and the redo after it still brings the
        // stroke back, so the extra undo leaves the history intact.
        signView.undo();
        signView.undo();
        signView.redo();
        assertTrue(signView.getHasChanges());

        signView.undo();
        // Drawing after an undo discards the undone stroke, so redo turns off and one undo then
        // leaves the page with no changes.
        stroke(20, 120);
        View redo = drawView.findViewById(R.id.redo_button);
        assertFalse(redo.isEnabled());
        signView.undo();
        assertFalse(signView.getHasChanges());
    }
}
