package com.solrafen.norranex.draw.tools;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.TypedValue;

import com.solrafen.norranex.draw.tools.interfaces.HasText;

import java.util.List;

/**
 * Text placed on the page. The start point is the baseline of the first line; each line of the
 * text goes one line height further down.
 */
public class TextTool extends ShapeTool implements HasText {

    private final Point origin = new Point();
    private String text = "";

    public TextTool() {
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Pixels of a font size given in sp.
     */
    public static float getPixelTextSize(int fontSize) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSize,
                Resources.getSystem().getDisplayMetrics());
    }

    @Override
    public void setTextSize(int size) {
        paint.setTextSize(getPixelTextSize(size));
    }

    @Override
    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    @Override
    protected void onStart(Point start) {
        origin.set(start.x, start.y);
    }

    @Override
    protected void onProgress(List<Point> points) {
        // The text keeps its own width; only the start point places it.
    }

    /**
     * Blank text leaves nothing to keep.
     */
    @Override
    public boolean saveInHistory() {
        return super.saveInHistory() && !text.trim().isEmpty();
    }

    @Override
    protected void drawShape(Canvas canvas) {
        float lineHeight = paint.getFontSpacing();
        String[] lines = text.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], origin.x, origin.y + i * lineHeight, paint);
        }
    }

    @Override
    protected RectF getShapeBounds() {
        String[] lines = text.split("\n", -1);
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lastBaseline = origin.y + (lines.length - 1) * paint.getFontSpacing();
        return new RectF(origin.x, origin.y + metrics.ascent, origin.x + width, lastBaseline + metrics.descent);
    }
}
