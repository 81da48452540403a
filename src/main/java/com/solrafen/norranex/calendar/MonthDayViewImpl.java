/*
 * A checkable text cell that shows one day number and paints extra state over the text: a
 * translucent circle for the selected day, or for today when not selected, and up to three dots
 * for the day's events. Each state setter stores its flag or count and calls invalidate, so onDraw
 * repaints from the stored fields. onDraw moves the canvas origin to the cell centre, and the
 * circle and dots are placed by offsets from it.
 */
package com.solrafen.norranex.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;

@SuppressLint("AppCompatCustomView")
public class MonthDayViewImpl extends CheckedTextView implements MonthDayView {

    /**
     * ARGB values; the 0x77 alpha keeps both highlight circles translucent, since they are drawn
     * over the text.
     */
    private final int COLOR_CURRENT = 0x77EF5350; // color for the current day
    private final int COLOR_SELECTED = 0x7700BCD4; // color for the selected day
    private final int COLOR_EVENT_DOTS = 0xFF00BCD4;    // color for the event dots

    private boolean isChecked = false;
    private boolean isCurrent = false;
    private int dayNumber = 0;

    private Paint paint;
    private int eventsCount = 0;

    public MonthDayViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void addCircle(Canvas canvas, float maxHeight, int color) {
        paint.setColor(color);
        // The radius is the half-height divided by 1.5, so the circle spans two thirds of the cell
        // height around the centre.
        canvas.drawCircle(0, 0, maxHeight / 1.5f, paint);
    }

    private void drawEventsDots(Canvas canvas, float radius, float eventYLevel) {

        paint.setColor(COLOR_EVENT_DOTS);

        // Dots are centred on x = 0; any count other than 0, 1 or 2 draws three, so four or more
        // events look the same as three. With radius 5 the three dots sit at x = -12.5, 0 and
        // 12.5.
        switch (eventsCount) {
            case 0:
                break;
            case 1:
                canvas.drawCircle(0, eventYLevel, radius, paint);
                break;
            case 2:
                canvas.drawCircle(-radius - 1, eventYLevel, radius, paint);
                canvas.drawCircle(radius + 1, eventYLevel, radius, paint);
                break;
            default:
                canvas.drawCircle(-1.5f * radius - 5, eventYLevel, radius, paint);
                canvas.drawCircle(0, eventYLevel, radius, paint);
                canvas.drawCircle(1.5f * radius + 5, eventYLevel, radius, paint);

        }
    }

    private void init() {
        setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL);
        setTextAlignment(TEXT_ALIGNMENT_CENTER);
        setClickable(true);
        paint = new Paint();
    }

    @Override
    public int getDayNumber() {
        return dayNumber;
    }

    public View getView() {
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn first, so the circle and dots land on top of it.
        super.onDraw(canvas);
        // Half the height serves as the vertical centre and as the size unit for the circle and
        // dots.
        float height = getHeight() / 2.0f;
        canvas.translate(getWidth() / 2.0f, height);

        if (isChecked) {
            addCircle(canvas, height, COLOR_SELECTED);
        } else if (isCurrent) {
            addCircle(canvas, height, COLOR_CURRENT);
        }

        // The dot radius is an eighth of the half-height and the dots sit four fifths of the way
        // to the bottom edge; for an 80 px cell that is radius 5 at y = 32 below the centre.
        float dotRadius = height / 4 / 2;
        drawEventsDots(canvas, dotRadius, height - height / 5);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
        Rect result = new Rect();
        String s = "00";
        TextPaint p = getPaint();
        p.getTextBounds(s, 0, s.length(), result);

        double cellWidth = desiredHeight / 1.5f;
        double textMinSize = result.width() / 2 + 30;

        if (cellWidth < textMinSize) {
            int h = (int) (heightMeasureSpec + (result.width() + 30 - cellWidth));
            super.onMeasure(widthMeasureSpec, h);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setDayAsCurrent(boolean isCurrent) {
        this.isCurrent = isCurrent;
        invalidate();
    }

    @Override
    public void setDayChecked(boolean isChecked) {
        this.isChecked = isChecked;
        invalidate();
    }

    public void setDayNumber() {
        setText("" + dayNumber);
    }

    @Override
    public void setDayNumber(int dayNumber) {
        this.dayNumber = dayNumber;
        setDayNumber();
    }

    @Override
    public void setEventCount(int eventsCount) {
        this.eventsCount = eventsCount;
        invalidate();
    }
}
