/*
 * Lets the user draw on an offscreen ARGB bitmap with a tool created for each gesture, keeping
 * finished tools in a history list whose last undoCount entries count as undone. Touch input runs
 * drawStart, then onDrawProgress or drawProgress, then drawStop, and the state field gates the
 * last two. Nearly every change calls redrawCanvas, which repaints the background image or page
 * color, brings Revertable entries in line with the undo position, replays the visible entries and
 * the active tool, and invalidates so onDraw copies the buffer and strokes a border. The buffer
 * exists only after a layout with positive size. A Listener can veto gestures and hears of
 * selections, moves and undo/redo availability.
 */
package com.solrafen.norranex.draw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.core.view.MotionEventCompat;

import com.solrafen.draw.R;
import com.solrafen.norranex.draw.tools.ArrowTool;
import com.solrafen.norranex.draw.tools.DoubleArrowTool;
import com.solrafen.norranex.draw.tools.BaseTool;
import com.solrafen.norranex.draw.tools.EllipseTool;
import com.solrafen.norranex.draw.tools.EraseTool;
import com.solrafen.norranex.draw.tools.LineTool;
import com.solrafen.norranex.draw.tools.PencilTool;
import com.solrafen.norranex.draw.tools.RectangleTool;
import com.solrafen.norranex.draw.tools.SelectionTool;
import com.solrafen.norranex.draw.tools.TextTool;
import com.solrafen.norranex.draw.tools.interfaces.DrawTool;
import com.solrafen.norranex.draw.tools.interfaces.HasColor;
import com.solrafen.norranex.draw.tools.interfaces.HasText;
import com.solrafen.norranex.draw.tools.interfaces.Revertable;
import com.solrafen.norranex.draw.tools.interfaces.SelectableTool;
import com.solrafen.norranex.draw.tools.interfaces.StrokeWidth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SignView extends View {
    private static final String TAG = "SignView";

    /**
     * Starts at 0, so drawProgress and drawStop return false until drawStart sets it to 1.
     */
    private int state;
    /**
     * Read only when drawStart creates a tool; the default 0 yields a PencilTool.
     */
    private int toolId;
    private int color;
    private float strokeWidth;
    private int fontSize;
    /**
     * Number of entries at the tail of history that are currently undone; only history[0, size -
     * undoCount) is drawn. With 5 entries and undoCount 2, entries 0 to 2 show and entries 3 and 4
     * can be redone.
     */
    private int undoCount = 0;
    private int borderWidth;
    @ColorInt
    private int borderColor = Color.GRAY;
    /**
     * When true, clearAll drops initialBitmap, so later redraws fall back to the page color.
     */
    private boolean dontKeepBackgroundImage = false;

    /**
     * Raw list of DrawTool entries in drawing order; readers cast each element.
     */
    private ArrayList history;

    @ColorInt
    private int pageColor;

    /**
     * Offscreen buffer and its canvas, both null until onSizeChanged runs with a positive size;
     * tools draw into backgroundCanvas and onDraw only copies the bitmap.
     */
    private Bitmap bitmap;
    private Canvas backgroundCanvas;

    /**
     * Optional image stretched over the whole buffer as the background of each redraw.
     */
    private Bitmap initialBitmap;
    private SelectableTool selectedObject;

    private Rect canvasRect;
    private Paint backgroudPaint;
    private Paint bitmapPaint;
    private Paint borderPaint;

    private Listener listener;

    /**
     * Tool of the current gesture; drawStop keeps it only when it is a SelectionTool, so scaling
     * can continue on the selection.
     */
    private DrawTool activeTool;

    public SignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Needed so the framework calls onDraw for this view.
        setWillNotDraw(false);
        setDrawingCacheEnabled(true);
        init();
    }

    /**
     * Prevents duplicates, since elementScaleFinish can save the same SelectionTool instance a
     * second time.
     */
    private void addToHistory(DrawTool tool) {
        if (!history.contains(tool)) {
            history.add(tool);
        }
    }

    /**
     * Paints the page color only once the buffer exists, then redrawCanvas replays history over
     * the background image or color.
     */
    private void clearAll() {
        if (bitmap != null && backgroundCanvas != null) {
            drawBackgroundColor();
        }
        if (dontKeepBackgroundImage) {
            initialBitmap = null;
        }
        redrawCanvas();
    }

    /**
     * Drops the undone tail so new work replaces it; with 5 entries and undoCount 2, indices 3 and
     * 4 are removed and undoCount becomes 0.
     */
    private void clearRedoList() {
        int count = history.size();
        history.subList(count - undoCount, count).clear();
        undoCount = 0;
    }

    /**
     * Maps toolId to a new tool; any id not listed, such as 0 or 3, gives a PencilTool. Erase and
     * selection tools receive the currently visible history, and each tool takes the current
     * color, stroke width and font size through the interfaces it implements.
     */
    private DrawTool createDrawingTool(int id) {
        BaseTool tool = null;
        switch (id) {
            case 2:
                tool = new RectangleTool();
                break;
            case 6:
                tool = new EllipseTool();
                break;
            case 1:
                tool = new LineTool();
                break;
            case 9:
                tool = new EraseTool(getCurrentHistory());
                break;
            case 7:
                tool = new TextTool();
                break;
            case 8:
                tool = new SelectionTool(getCurrentHistory());
                break;
            case 4:
                tool = new ArrowTool();
                break;
            case 5:
                tool = new DoubleArrowTool();
                break;
            default:
                tool = new PencilTool();
                break;
        }
        if (tool instanceof HasColor) {
            ((HasColor) tool).setColor(color);
        }
        if (tool instanceof StrokeWidth) {
            ((StrokeWidth) tool).setStrokeWidth(strokeWidth);
        }
        if (tool instanceof HasText) {
            ((HasText) tool).setTextSize(fontSize);
        }
        return tool;
    }

    private void drawBackgroundColor() {
        // A transparent color drawn in the default mode leaves pixels unchanged, so CLEAR mode is
        // used to wipe them.
        if (pageColor == Color.TRANSPARENT) {
            backgroundCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } else {
            backgroundCanvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), backgroudPaint);
        }
    }

    /**
     * Scales the whole initial image to the buffer, so a 400x200 image fills an 800x600 buffer;
     * without an image the page color is used instead.
     */
    private void drawBackgroundImage() {
        if (backgroundCanvas != null && bitmap != null) {
            if (initialBitmap != null) {
                backgroundCanvas.drawBitmap(initialBitmap, new Rect(0, 0, initialBitmap.getWidth(), initialBitmap.getHeight()),
                        new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), bitmapPaint);
            } else {
                drawBackgroundColor();
            }
        }
    }

    // state: 1 = started, 2 = in progress, 3 = stopped
    private boolean drawProgress(List<Point> points) {
        // Returns false outside a gesture (state 0 or 3) so the caller knows the event was not
        // consumed; the first progress call moves state from 1 to 2.
        if (state == 1 || state == 2) {
            state = 2;
            if (activeTool != null) {
                activeTool.progress(points);
                if (activeTool instanceof SelectionTool && listener != null) {
                    listener.onObjectMoved(selectedObject);
                }
            }
            redrawCanvas();
            return true;
        }
        return false;
    }

    /**
     * Returns a live subList view of the non-undone entries, not a copy.
     */
    private List<DrawTool> getCurrentHistory() {
        return history.subList(0, history.size() - undoCount);
    }

    private void initDrawing() {
        Log.d(TAG, "Sign view layout start");
        // A new buffer is made on each size change, so earlier pixels are lost and the history
        // must be replayed by redrawCanvas.
        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        backgroundCanvas = new Canvas(bitmap);
        backgroundCanvas.drawColor(Color.TRANSPARENT);
        bitmapPaint = new Paint();
        bitmapPaint.setDither(true);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(false);
    }

    /**
     * canUndo holds while some entry is not undone and canRedo while any entry is; 3 entries with
     * undoCount 3 give false and true.
     */
    private void onHistoryChanged() {
        if (listener != null) {
            boolean canUndo = undoCount < history.size();
            boolean canRedo = undoCount > 0;
            listener.historyChanged(canUndo, canRedo);
        }
    }

    private void saveActiveToolToHistory() {
        // saveInHistory is asked only after stop, and a tool it rejects is neither recorded nor
        // redrawn here.
        activeTool.stop();
        if (activeTool.saveInHistory()) {
            addToHistory(activeTool);
            onHistoryChanged();
            redrawCanvas();
        }
    }

    /**
     * Only clears the selected flag; selectedObject itself stays set.
     */
    private void unselectSelectedElement() {
        if (selectedObject != null) {
            selectedObject.setSelected(false);
            redrawCanvas();
        }
    }

    /**
     * Places the text one text height below the given point and stretches it by the view width;
     * position (10,20), height 30 px and width 500 give start (10,50) and end (510,50). It
     * bypasses the gesture state and leaves no active tool.
     */
    public void addText(Point position, TextTool tool) {
        int heightPx = (int) TextTool.getPixelTextSize(fontSize);
        tool.start(new Point(position.x, position.y + heightPx));
        tool.progress(Collections.singletonList(new Point(position.x + this.getWidth(), position.y + heightPx)));
        tool.stop();
        activeTool = null;
        if (tool.saveInHistory()) {
            addToHistory(tool);
            redrawCanvas();
            onHistoryChanged();
        }
    }

    /**
     * Unlike undo, this discards every entry, so nothing can be redone afterwards.
     */
    public void clear() {
        history.clear();
        undoCount = 0;
        activeTool = null;
        clearAll();
        onHistoryChanged();
    }

    public void clearTool() {
        // Cancels an unfinished gesture without adding anything to history.
        if (activeTool != null) {
            activeTool.cancel();
            activeTool = null;
            redrawCanvas();
        }
    }

    /**
     * Deletion is recorded as a new EraseTool entry that hides the item, so it counts as a history
     * step; the redo tail is cleared first so the entry lands at the end of the visible history.
     */
    public void deleteTool(SelectableTool tool) {
        if (tool != null) {
            clearRedoList();
            EraseTool eraseTool = new EraseTool(getCurrentHistory());
            eraseTool.hideItem(tool);
            addToHistory(eraseTool);
            onHistoryChanged();
            redrawCanvas();
        }
    }

    /**
     * The listener may veto by returning true; then state is left unchanged and the tool is not
     * started, although the redo tail is already cleared and activeTool replaced. Always returns
     * true.
     */
    public boolean drawStart(Point start) {
        clearRedoList();
        activeTool = createDrawingTool(toolId);
        if (listener == null || !listener.beforeStartDraw(activeTool, start)) {
            state = 1;
            activeTool.start(start);
            // The selected item is read only after start, which is where the selection tool
            // resolves it.
            if (activeTool instanceof SelectionTool) {
                selectedObject = ((SelectionTool) activeTool).getSelectedItem();
                if (listener != null) {
                    listener.onObjectSelect(selectedObject);
                }
            }
            redrawCanvas();
        }
        return true;
    }

    public boolean drawStop() {
        // A stop outside a gesture returns false and saves nothing.
        if (state == 1 || state == 2) {
            state = 3;
            if (activeTool != null) {
                saveActiveToolToHistory();
            }
            // Non-selection tools are finished here; a SelectionTool stays active for
            // elementScaleProgress and elementScaleFinish.
            if (!(activeTool instanceof SelectionTool)) {
                activeTool = null;
                redrawCanvas();
            }
            return true;
        }
        return false;
    }

    /**
     * Re-saves the active selection after scaling; addToHistory skips it if it is already present,
     * but the listener is still told that history changed.
     */
    public void elementScaleFinish() {
        if (activeTool != null) {
            saveActiveToolToHistory();
        }
    }

    public void elementScaleProgress(float scale) {
        // Scaling applies only to a selection kept active after drawStop.
        if (activeTool instanceof SelectionTool) {
            ((SelectionTool) activeTool).setScale(scale);
            redrawCanvas();
        }
    }

    public Bitmap getBitmap() {
        // Clears the selection and redraws first so the returned image shows the unselected state;
        // returns null before the first layout.
        unselectSelectedElement();
        redrawCanvas();
        return bitmap != null ? Bitmap.createBitmap(bitmap) : null;
    }

    public int getColor() {
        return color;
    }

    /**
     * Counts only SelectableTool entries that are not hidden among the non-undone ones; if the
     * only shape reports isHidden, the result is false even though history is not empty.
     */
    public boolean getHasChanges() {
        if (history.isEmpty()) {
            return false;
        }
        int listSize = history.size();
        if (listSize <= undoCount) {
            return false;
        }
        int cnt = 0;
        for (int i = listSize - undoCount - 1; i >= 0; --i) {
            DrawTool tool = (DrawTool) history.get(i);
            if (tool instanceof SelectableTool) {
                if (!((SelectableTool) tool).isHidden()) {
                    cnt++;
                }
            }
        }
        return cnt != 0;
    }

    public int getPageColor() {
        return pageColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void init() {
        // The border is at least 2 px wide, whatever the dimension resource gives.
        borderWidth = Math.max(2, getResources().getDimensionPixelSize(R.dimen.sign_view_border_size));

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);

        new Paint(Paint.FILTER_BITMAP_FLAG);

        backgroudPaint = new Paint();
        backgroudPaint.setStyle(Paint.Style.FILL);
        // pageColor still holds its default here; setPageColor updates this paint later.
        backgroudPaint.setColor(pageColor);

        history = new ArrayList();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The buffer is copied as is, then the border is stroked over the view's edges.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        canvas.drawRect(canvasRect, borderPaint);
    }

    public boolean onDrawProgress(MotionEvent event, DrawView.SignViewPositionMapper mapper) {
        // Follows the pointer at the action index and replays its batched historical samples
        // before the current one, so fast moves keep every sample in order; coordinates are
        // truncated to ints and mapped to view space.
        int index = MotionEventCompat.getActionIndex(event);
        int historySize = event.getHistorySize();

        ArrayList<Point> points = new ArrayList<>();

        for (int i = 0; i < historySize; i++) {
            int x = (int) event.getHistoricalX(index, i);
            int y = (int) event.getHistoricalY(index, i);
            Point p = new Point(x, y);
            points.add(mapper.toSignView(p));
        }
        Point currentPoint = new Point((int) event.getX(index), (int) event.getY(index));
        points.add(mapper.toSignView(currentPoint));
        return drawProgress(points);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero-sized layouts are skipped, since a bitmap needs a positive size.
        if (w > 0 && h > 0) {
            canvasRect = new Rect(0, 0, w, h);
            initDrawing();
            clearAll();
            Log.d(TAG, "Sign view layout finish");
            // Re-applies an image kept from an earlier size; an image passed to setBitmap before
            // the first layout was already dropped there.
            setBitmap(initialBitmap);
        }
    }

    public void redo() {
        unselectSelectedElement();
        // At undoCount 0 the count stays 0 and no redraw happens, but the listener is still
        // notified.
        if (--undoCount < 0) {
            undoCount = 0;
        } else {
            redrawCanvas();
        }
        onHistoryChanged();
    }

    public void redrawCanvas() {
        // The background goes down first so each redraw starts over instead of painting on the
        // previous frame.
        drawBackgroundImage();
        int len = history.size();
        if (len > 0) {
            int index = len - undoCount;
            Log.d(TAG, "redrawCanvas: steps=" + index);
            // Walks from the newest entry back, undoing Revertable entries at or past index and
            // redoing earlier ones that are reverted; with 4 entries and undoCount 1, index is 3,
            // so entry 3 is undone and entries 0 to 2 are restored.
            for (int k = len - 1; k >= 0; --k) {
                DrawTool tool = (DrawTool) history.get(k);
                if (tool instanceof Revertable) {
                    Revertable rtool = (Revertable) tool;
                    boolean isReverted = rtool.reverted();
                    if (k >= index) {
                        if (!isReverted) {
                            rtool.undo();
                        }
                    } else {
                        if (isReverted) {
                            rtool.redo();
                        }
                    }
                }
            }
            int i = 0;
            // Selection tools are drawn first and without the shouldDraw check, so the other tools
            // paint over them.
            for (int k = 0; k < index; ++k) {
                DrawTool tool = (DrawTool) history.get(k);
                if (tool instanceof SelectionTool) {
                    tool.draw(backgroundCanvas);
                }
            }
            while (i < index) {
                DrawTool tool = (DrawTool) history.get(i);
                if (!(tool instanceof SelectionTool)) {
                    if (tool.shouldDraw()) {
                        tool.draw(backgroundCanvas);
                    }
                }
                i++;
            }
        }
        // The in-progress tool is drawn last, on top, without being in history.
        if (activeTool != null) {
            activeTool.draw(backgroundCanvas);
        }
        // Schedules onDraw, which copies the updated buffer to the screen.
        invalidate();
    }

    public void setBitmap(Bitmap bmp) {
        // Before layout the image is discarded instead of stored.
        if (bmp == null || bitmap == null || backgroundCanvas == null) {
            initialBitmap = null;
        } else {
            initialBitmap = bmp;
            redrawCanvas();
        }
    }

    public void setBorderColor(@ColorInt int color) {
        borderColor = color;
        borderPaint.setColor(borderColor);
    }

    public void setColor(int color) {
        this.color = color;
        // A tool in progress is restyled and redrawn at once; otherwise the value only affects the
        // next tool created.
        if (activeTool instanceof HasColor) {
            ((HasColor) activeTool).setColor(color);
            redrawCanvas();
        }
    }

    public void setDontKeepBackgroundImage(boolean dontKeepBackgroundImage) {
        this.dontKeepBackgroundImage = dontKeepBackgroundImage;
    }

    public void setFontSize(int size) {
        this.fontSize = size;
        if (activeTool instanceof HasText) {
            ((HasText) activeTool).setTextSize(size);
            redrawCanvas();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setPageColor(@ColorInt int pageColor) {
        // No redraw here; the new color appears on the next redraw.
        this.pageColor = pageColor;
        backgroudPaint.setColor(pageColor);
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
        if (activeTool instanceof StrokeWidth) {
            ((StrokeWidth) activeTool).setStrokeWidth(strokeWidth);
            redrawCanvas();
        }
    }

    public void setTool(int id) {
        // Takes effect at the next drawStart; the current active tool is not replaced.
        toolId = id;
        unselectSelectedElement();
    }

    public void undo() {
        unselectSelectedElement();
        // Clamped at the history size; at the limit nothing is redrawn, but the listener is still
        // notified.
        undoCount++;
        int listSize = history.size();
        if (undoCount > listSize) {
            undoCount = listSize;
        } else {
            redrawCanvas();
        }
        onHistoryChanged();
    }

    public interface Listener {
        /**
         * Returning true stops drawStart from starting the tool.
         */
        boolean beforeStartDraw(DrawTool tool, Point position);

        void onObjectSelect(SelectableTool item);

        void onObjectMoved(SelectableTool item);

        /**
         * Receives the flags computed in onHistoryChanged.
         */
        void historyChanged(boolean canUndo, boolean canRedo);
    }
}
