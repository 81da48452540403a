package com.norranex.library.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.github.barteksc.pdfviewer.PDFView;
import com.norranex.library.pdf.overlay.PdfOverlay;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a PDF with form fields on top. The page is shown by a PDFView fitted to the width;
 * overlays have frames in page coordinates (the page is setWidth x setHeight units) and are drawn
 * scaled by the fit (getZoom) and the user's zoom, and moved with the scroll. Taps on an overlay go
 * to its binder.
 */
public class PdfFormView extends FrameLayout {
    private final PDFView pdfView;
    private final OverlayLayer overlayLayer;
    private final List<PdfOverlay> overlays = new ArrayList<>();
    private final GestureDetector tapDetector;
    private int pageWidth;
    private int pageHeight;
    private boolean pageLoaded;

    public PdfFormView(Context context) {
        super(context);
        pdfView = new PDFView(context, null);
        addView(pdfView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        overlayLayer = new OverlayLayer(context);
        addView(overlayLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return onTap(e.getX(), e.getY());
            }
        });
    }

    public PDFView getPdfView() {
        return pdfView;
    }

    /** Width of the page in page units. */
    public void setWidth(int width) {
        pageWidth = width;
        requestLayout();
    }

    /** Height of the page in page units. */
    public void setHeight(int height) {
        pageHeight = height;
        requestLayout();
    }

    /**
     * View pixels per page unit when the page fills the view's width (the PDF's own zoom is 1).
     */
    public float getZoom() {
        if (pageWidth <= 0 || pdfView.getWidth() <= 0) {
            return 1f;
        }
        return pdfView.getWidth() / (float) pageWidth;
    }

    /**
     * The rectangle in page units as it is shown now, in view pixels.
     */
    public RectF getScaledAndMovedRect(RectF rect) {
        float scale = getZoom() * pdfView.getZoom();
        float dx = pdfView.getCurrentXOffset();
        float dy = pdfView.getCurrentYOffset();
        return new RectF(rect.left * scale + dx, rect.top * scale + dy,
                rect.right * scale + dx, rect.bottom * scale + dy);
    }

    public void addOverlay(PdfOverlay overlay, PdfOverlayBinder binder) {
        overlays.add(overlay);
        overlay.attachTo(this, binder);
        if (pageLoaded) {
            overlay.setInitialized(true);
        }
        redraw();
    }

    public List<PdfOverlay> getOverlays() {
        return overlays;
    }

    /**
     * Shows the given page of the PDF; the overlays appear once it is loaded.
     */
    public void loadPage(InputStream stream, int page) {
        pdfView.fromStream(stream)
                .pages(page)
                .enableDoubletap(true)
                .onDrawAll((canvas, pageWidth, pageHeight, displayedPage) -> overlayLayer.invalidate())
                .onLoad(pages -> {
                    pageLoaded = true;
                    for (PdfOverlay overlay : overlays) {
                        overlay.setInitialized(true);
                    }
                    redraw();
                })
                .load();
    }

    public void redraw() {
        overlayLayer.invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a known page size the view keeps the page's proportions at its width.
        if (pageWidth > 0 && pageHeight > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = Math.round(width * pageHeight / (float) pageWidth);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        tapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The topmost enabled overlay under the tap gets it.
     */
    boolean onTap(float x, float y) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            PdfOverlay overlay = overlays.get(i);
            if (overlay.isEnabled() && overlay.contains(this, x, y)) {
                if (overlay.getBinder() != null) {
                    overlay.getBinder().onClick();
                }
                return true;
            }
        }
        return false;
    }

    /** Draws the overlays above the page and below the overlays' own views. */
    private class OverlayLayer extends View {
        OverlayLayer(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (PdfOverlay overlay : overlays) {
                overlay.draw(canvas, PdfFormView.this);
            }
        }
    }
}
