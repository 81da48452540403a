package com.solrafen.norranex.presentation.reporttemplatedetails

import com.solrafen.norranex.datalayer.local.entities.ReportTemplate
import com.solrafen.norranex.presentation.mvp.BasePresenter
import io.reactivex.disposables.CompositeDisposable

class ReportTemplateDetailsPresenter(
    private val templateId: Int,
    private val report: ReportTemplate,
    compositeDisposable: CompositeDisposable
) : BasePresenter<ReportTemplateDetailsContract.View>(compositeDisposable), ReportTemplateDetailsContract.Presenter {

    override fun onAttach(view: ReportTemplateDetailsContract.View) {
        super.onAttach(view)
        view.showPreview(report.url!!)
    }

    override fun createForm() {
    }

}
