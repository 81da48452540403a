/*
 * Holds the Template the chooser was opened for, remembers which report the user last selected,
 * and asks the view to open a report's details together with the template's id.
 */
package com.solrafen.norranex.presentation.reporttemplates

import com.solrafen.norranex.datalayer.local.entities.ReportTemplate
import com.solrafen.norranex.datalayer.local.entities.Template
import com.solrafen.norranex.presentation.mvp.BasePresenter
import io.reactivex.disposables.CompositeDisposable

class ReportTemplatesPresenter(
    private val template: Template,
    compositeDisposable: CompositeDisposable
) : BasePresenter(compositeDisposable), ReportTemplatesContract.Presenter {

    /**
     * The safe cast yields null when no view is attached or it is not a chooser view, and callers
     * then skip the call through ?.
     */
    override val view get() = super.view as? ReportTemplatesContract.View

    private var checkedReportTemplate: ReportTemplate? = null

    override fun openReportDetails(report: ReportTemplate) {
        view?.showReportDetails(template.id, report)
    }

    override fun createForm() {
    }

    override fun selectReport(report: ReportTemplate) {
        // Each selection replaces the previous one; only the latest report is kept.
        checkedReportTemplate = report
    }

}
