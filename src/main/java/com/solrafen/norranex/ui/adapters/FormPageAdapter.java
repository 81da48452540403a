/*
 * Concrete pager adapter whose pages hold a form layout and, for PDF forms, a NorranexPdfFormView
 * that shows the template page matching the pager position. createFormLayout builds the page
 * controls, wrapped in a scroll container unless the page is fixed, and addPdfPage attaches a PDF
 * view stored by position in pdfViews. mode decides which of the two is visible. switchMode
 * updates every PDF view created so far, and a new PDF view starts hidden while in FORM mode.
 * destroyItem recycles the PDF view of the destroyed page and forgets it.
 */
package com.solrafen.norranex.ui.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.CanvasSettings;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.ExpandedNorranexPage;
import com.solrafen.norranex.config.controls.PdfForm;
import com.solrafen.norranex.config.controls.NorranexPage;
import com.solrafen.norranex.ui.view.SViewFactory;
import com.solrafen.norranex.ui.view.form.FormLayout;
import com.solrafen.norranex.ui.view.pdf.FormMode;
import com.solrafen.norranex.ui.view.pdf.NorranexPdfFormView;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * PagerAdapter that provides {@link com.solrafen.norranex.ui.view.form.FormLayout}
 * created by {@link SViewFactory} for appropriate
 * {@link com.solrafen.norranex.config.controls.NorranexPage}
 *
 */
public class FormPageAdapter extends BaseFormPageAdapter {

    private FormMode mode = FormMode.FORM;
    /**
     * Keyed by pager position; holds only instantiated pages that received a PDF view.
     */
    private SparseArray pdfViews = new SparseArray();

    public FormPageAdapter(SViewFactory viewFactory) {
        super(viewFactory);
    }

    /**
     * Returns without a PDF view when the form control is not a PdfForm, its template name is
     * blank, or the page has no canvas. Canvas sizes are cast to int, and the pager position is
     * also the template page index passed to loadPage.
     */
    private void addPdfPage(ViewGroup container, NorranexPage page, int position, FormLayout formLayout) {
        Config appConfig = GlobalApplication.getInstance().getAppConfig();
        final String formControlId = getFormValue().getControlId();
        final Control formControl = appConfig.getControlById(formControlId);

        if (formControl instanceof PdfForm) {
            PdfForm pdfForm = (PdfForm) formControl;
            String pdfTemplateFilename = pdfForm.getPdfTemplate();
            if (!StringUtils.isNotBlank(pdfTemplateFilename)) {
                return;
            }

            NorranexPdfFormView pdfView = new NorranexPdfFormView(container.getContext());
            CanvasSettings canvas = page.getCanvas();
            if (canvas != null) {
                pdfView.setWidth((int) canvas.getWidth());
                pdfView.setHeight((int) canvas.getHeight());

                // A new view is hidden only in FORM mode; in any other mode it keeps its default
                // visibility.
                if (mode == FormMode.FORM) {
                    pdfView.setVisibility(View.GONE);
                }

                pdfViews.put(position, pdfView);
                formLayout.setPdfView(pdfView);
                pdfView.loadPage(pdfTemplateFilename, position);
            }
        }
    }

    @Override
    protected FormLayout createFormLayout(NorranexPage page, Context context, ViewGroup container, int position) {
        final FormLayout layout = new FormLayout(context);

        if (page != null) {
            // A null page, which instantiateItem passes for a position past the end, leaves the
            // layout empty.
            layout.setFormView(createPageLayout(context, page, position));

            addPdfPage(container, page, position, layout);
        }

        return layout;
    }

    @Override
    protected ViewGroup createPageLayout(Context context, NorranexPage page, int position) {
        ViewGroup pageLayout = super.createPageLayout(context, page, position);
        List controlList = page.getControls();
        // Fixed pages are returned as built; every other page is wrapped in a scrollable
        // container.
        return isFixedView(controlList) ? pageLayout : createScrollableContainer(pageLayout, context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The superclass removes the view and clears the page's SView list before the PDF view is
        // recycled.
        super.destroyItem(container, position, object);

        NorranexPdfFormView pdfView = (NorranexPdfFormView) pdfViews.get(position);
        if (pdfView != null) {
            pdfView.recycle();
            pdfViews.remove(position);
        }
    }

    public FormMode getMode() {
        return mode;
    }

    public String getPageIcon(int position) {
        PageInfo pageInfo = (PageInfo) pages.get(position);
        NorranexPage page = pageInfo.getPage();

        // Only an ExpandedNorranexPage carries an icon; any other page gives null.
        if (page instanceof ExpandedNorranexPage) {
            return ((ExpandedNorranexPage) page).getIcon();
        } else {
            return null;
        }
    }

    public NorranexPdfFormView getPdfView(int position) {
        // Null when the page is not instantiated or has no PDF view.
        return (NorranexPdfFormView) pdfViews.get(position);
    }

    public void switchMode(FormMode mode) {
        this.mode = mode;

        for (int i = 0; i < pdfViews.size(); i++) {
            View view = (View) pdfViews.valueAt(i);
            if (view != null) {
                // Only PDF mode shows the PDF views; any other mode hides them.
                view.setVisibility(this.mode == FormMode.PDF ? View.VISIBLE : View.GONE);
            }
        }
    }

}
