/*
 * Holds the template id and ReportTemplate that the details screen was opened with, and sends the
 * report's image URL to the view as soon as the view attaches.
 */
package com.solrafen.norranex.presentation.reporttemplatedetails

import com.solrafen.norranex.datalayer.local.entities.ReportTemplate
import com.solrafen.norranex.presentation.mvp.BasePresenter
import com.solrafen.norranex.presentation.mvp.MVPView
import io.reactivex.disposables.CompositeDisposable

class ReportTemplateDetailsPresenter(
    private val templateId: Int,
    private val report: ReportTemplate,
    compositeDisposable: CompositeDisposable
) : BasePresenter(compositeDisposable), ReportTemplateDetailsContract.Presenter {

    override fun onAttach(view: MVPView) {
        super.onAttach(view)
        (view as ReportTemplateDetailsContract.View).showPreview(report.url!!)
    }

    override fun createForm() {
    }

}
