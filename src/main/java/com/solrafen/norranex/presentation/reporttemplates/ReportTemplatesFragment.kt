/*
 * Shows report templates in a two-column grid and turns the adapter's taps into presenter calls:
 * an image tap asks the presenter to open details, a radio tap records the selection. The
 * presenter calls back through showReportDetails, which launches the details activity. The
 * presenter must be attached before onViewCreated, which wires the select button to it and calls
 * onAttach once the list is ready.
 */
package com.solrafen.norranex.presentation.reporttemplates

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.GridLayoutManager
import com.norranex.forms.R
import com.solrafen.norranex.datalayer.local.entities.ReportTemplate
import com.solrafen.norranex.presentation.mvp.BaseMVPFragment
import com.solrafen.norranex.presentation.reporttemplatedetails.ReportTemplateDetailsActivity
import kotlinx.android.synthetic.main.report_templates_frag.*

class ReportTemplatesFragment : BaseMVPFragment<ReportTemplatesContract.View, ReportTemplatesContract.Presenter>(),
    ReportTemplatesContract.View,
    ReportTemplatesAdapter.ReportTemplateListener {

    // Created in onViewCreated, so it is null before the view exists.
    private var mAdapter: ReportTemplatesAdapter? = null

    override fun getLayoutId() = R.layout.report_templates_frag

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onItemClick(reportTemplate: ReportTemplate) {
        presenter.openReportDetails(reportTemplate)
    }

    override fun onItemSelected(reportTemplate: ReportTemplate) {
        presenter.selectReport(reportTemplate)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setHasOptionsMenu(true)
        view.findViewById<Button>(R.id.select).setOnClickListener { presenter.createForm() }

        mAdapter = ReportTemplatesAdapter(this)
        // Fixed size lets the grid skip remeasuring the recycler view itself when its contents
        // change.
        recycler_view.setHasFixedSize(true)
        recycler_view.layoutManager = GridLayoutManager(context, 2)
        recycler_view.adapter = mAdapter

        // Called last, so the grid and adapter exist before the presenter starts talking to the
        // view.
        presenter.onAttach(this)
    }

    override fun showReportDetails(templateId: String, report: ReportTemplate) {
        // The intent carries the template id as a string; the details activity turns it into a
        // number.
        startActivity(ReportTemplateDetailsActivity.createIntent(context, templateId, report))
    }


}
