package com.solrafen.norranex.presentation.reporttemplates

import com.solrafen.norranex.datalayer.local.entities.ReportTemplate
import com.solrafen.norranex.presentation.mvp.MVPPresenter
import com.solrafen.norranex.presentation.mvp.MVPView

/**
 * The report templates of one template: open one's details or pick one.
 */
interface ReportTemplatesContract {

    interface View : MVPView {
        fun showReportDetails(templateId: String, report: ReportTemplate)
    }

    interface Presenter : MVPPresenter {
        fun openReportDetails(report: ReportTemplate)

        fun selectReport(report: ReportTemplate)

        fun createForm()
    }
}
