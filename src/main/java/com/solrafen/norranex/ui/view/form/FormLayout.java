package com.solrafen.norranex.ui.view.form;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.widget.NestedScrollView;

import com.solrafen.norranex.ui.view.pdf.NorranexPdfFormView;

/**
 * One page of a form in the pager: the page's views (in a scroll container unless the page is
 * fixed) and, for PDF forms, the PDF page over them, shown in PDF mode.
 */
public class FormLayout extends FrameLayout {

    private ViewGroup formView;
    private NorranexPdfFormView pdfView;

    public FormLayout(Context context) {
        super(context);
    }

    public void setFormView(ViewGroup formView) {
        if (this.formView != null) {
            removeView(this.formView);
        }
        this.formView = formView;
        addView(formView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPdfView(NorranexPdfFormView pdfView) {
        if (this.pdfView != null) {
            removeView(this.pdfView);
        }
        this.pdfView = pdfView;
        // Over the form's views.
        addView(pdfView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public NorranexPdfFormView getPdfView() {
        return pdfView;
    }

    /**
     * @return how far the page is scrolled down, 0 for a page that does not scroll
     */
    public int getFormScrollY() {
        return formView instanceof NestedScrollView ? formView.getScrollY() : 0;
    }

    /**
     * Scrolls the page to y at once.
     */
    public void jumpFormToY(int y) {
        if (formView instanceof NestedScrollView) {
            formView.scrollTo(0, y);
        }
    }

    /**
     * Scrolls the page to y smoothly.
     */
    public void scrollFormToY(int y) {
        if (formView instanceof NestedScrollView) {
            ((NestedScrollView) formView).smoothScrollTo(0, y);
        }
    }

    /**
     * Lays the page's views out again, e.g. after some were shown or hidden.
     */
    public void refreshFormLayout() {
        if (formView == null) {
            return;
        }
        if (formView instanceof NestedScrollView && formView.getChildCount() > 0) {
            View page = formView.getChildAt(0);
            page.requestLayout();
            page.invalidate();
        }
        formView.requestLayout();
        formView.invalidate();
    }
}
