package com.norranex.library.pdf.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

import com.norranex.library.pdf.Pdf;
import com.norranex.library.pdf.PdfFormView;
import com.norranex.library.pdf.PdfOverlayBinder;
import com.solrafen.norranex.config.controls.NorranexFrame;

/**
 * Something placed on a PDF page at a frame given in page coordinates; the container scales and
 * moves that frame to the view as the page is zoomed and scrolled. An overlay is shown only once
 * the container has loaded its page (initialized) and while it is visible.
 */
public abstract class PdfOverlay {
    /** The frame in page coordinates. */
    protected final RectF defaultRect = new RectF();
    protected boolean initialized;
    protected boolean visible = true;
    protected boolean enabled = true;
    /** False while the value is set from code, so watchers can tell typing apart. */
    protected boolean isUserInput = true;
    protected PdfFormView container;
    protected PdfOverlayBinder binder;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PdfOverlay() {
        fillPaint.setStyle(Paint.Style.FILL);
        framePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * A null frame (the control is not on the PDF page) leaves the overlay with an empty frame.
     */
    public void setFrame(NorranexFrame frame) {
        if (frame == null) {
            defaultRect.setEmpty();
        } else {
            defaultRect.set((float) frame.getLeft(), (float) frame.getTop(),
                    (float) (frame.getLeft() + frame.getWidth()), (float) (frame.getTop() + frame.getHeight()));
        }
        redraw();
    }

    public RectF getFrame() {
        return defaultRect;
    }

    public void attachTo(PdfFormView container, PdfOverlayBinder binder) {
        this.container = container;
        this.binder = binder;
    }

    public PdfOverlayBinder getBinder() {
        return binder;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
        doOnInitialized(initialized);
    }

    protected void doOnInitialized(boolean value) {
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            redraw();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            redraw();
        }
    }

    public abstract Object getValue();

    public abstract void setValue(Object value);

    public abstract void draw(Canvas canvas, PdfFormView pdf);

    /**
     * True when the point (in view pixels) lies in the overlay's frame as it is shown now.
     */
    public boolean contains(PdfFormView pdf, float x, float y) {
        return initialized && visible && pdf.getScaledAndMovedRect(defaultRect).contains(x, y);
    }

    public void redraw() {
        if (container != null) {
            container.redraw();
        }
    }

    /**
     * The field frame: a light fill with a border, grey when the field cannot be changed.
     */
    protected void drawDefaultRectangle(Canvas canvas, PdfFormView pdf) {
        RectF rect = pdf.getScaledAndMovedRect(defaultRect);
        int frameColor = enabled ? Pdf.FIELD_FRAME_COLOR : Pdf.DISABLED_FRAME_COLOR;
        fillPaint.setColor(Pdf.FIELD_FILL_COLOR);
        framePaint.setColor(frameColor);
        framePaint.setStrokeWidth(Math.max(1f, pdf.getZoom() * pdf.getPdfView().getZoom()));
        canvas.drawRect(rect, fillPaint);
        canvas.drawRect(rect, framePaint);
    }

    protected void addViewToContainer(PdfFormView container, View view) {
        container.addView(view, new FrameLayout.LayoutParams(0, 0));
    }

    /**
     * Places the view over the rectangle (view pixels); the layout is asked for only when the
     * place or size changed.
     */
    protected void fitTo(View view, RectF rect) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        int left = Math.round(rect.left);
        int top = Math.round(rect.top);
        int width = Math.round(rect.width());
        int height = Math.round(rect.height());
        if (params.leftMargin != left || params.topMargin != top || params.width != width || params.height != height) {
            params.leftMargin = left;
            params.topMargin = top;
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }
    }
}
