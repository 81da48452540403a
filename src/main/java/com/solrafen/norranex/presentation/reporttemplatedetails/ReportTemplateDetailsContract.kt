/*
 * A view that only shows a template preview from an image URL, paired with a presenter whose only
 * action creates a form.
 */
package com.solrafen.norranex.presentation.reporttemplatedetails

import com.solrafen.norranex.presentation.mvp.MVPPresenter
import com.solrafen.norranex.presentation.mvp.MVPView

/**
 * The preview of one report template.
 */
interface ReportTemplateDetailsContract {

    interface View : MVPView {
        fun showPreview(imageUrl: String)
    }

    interface Presenter : MVPPresenter {
        fun createForm()
    }
}
