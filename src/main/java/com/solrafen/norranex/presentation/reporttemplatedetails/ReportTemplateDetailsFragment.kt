/*
 * Shows a template's preview image and a select button, getting its content from the attached
 * presenter. The presenter must be attached before the view is created, because onViewCreated
 * wires the button to it and calls onAttach, which pushes the preview URL back through
 * showPreview.
 */
package com.solrafen.norranex.presentation.reporttemplatedetails

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.norranex.forms.R
import com.solrafen.norranex.imageloader.GlideApp
import com.solrafen.norranex.presentation.mvp.BaseMVPFragment
import kotlinx.android.synthetic.main.report_template_details_frag.*

class ReportTemplateDetailsFragment :
    BaseMVPFragment<ReportTemplateDetailsContract.View, ReportTemplateDetailsContract.Presenter>(),
    ReportTemplateDetailsContract.View {

    override fun getLayoutId() = R.layout.report_template_details_frag

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setHasOptionsMenu(true)
        view.findViewById<Button>(R.id.select).setOnClickListener { presenter.createForm() }
        presenter.onAttach(this)
    }

    override fun showPreview(imageUrl: String) {
        // Glide waits for the image view to be laid out so the center crop fits its real size, and
        // clears the request when the view detaches.
        GlideApp.with(this).load(imageUrl).centerCrop().into(image).waitForLayout().clearOnDetach()
    }

}
