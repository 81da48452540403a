/*
 * Turns a serialized form data string into a preview-report request. The app database id, app id
 * and user id are fixed when the factory is built. The endpoint and the form id are read fresh on
 * each call, the form id from the presenter's current formControl.
 */
package com.solrafen.norranex.presentation.forms.linear

import com.solrafen.norranex.NorranexApplication
import com.solrafen.norranex.datalayer.remote.requests.PreviewReportRequest

class PreviewReportRequestFactory(val appDbId: Int, val appId: String, val userId: Int, val presenter: NorranexFormPresenterBase) : (String) -> PreviewReportRequest {
    override fun invoke(dataStr: String): PreviewReportRequest {
        return PreviewReportRequest.Builder().apply {
            this.data = dataStr
            this.apiEndpoint = NorranexApplication.getInstance().processorUrl
            // The this@ label is needed because inside apply the bare names refer to the Builder's
            // own properties.
            this.appDbId = this@PreviewReportRequestFactory.appDbId
            this.appId = this@PreviewReportRequestFactory.appId
            this.userId = this@PreviewReportRequestFactory.userId
            // This is null when the presenter has no form control.
            this.formId = presenter.formControl?.controlId
        }.build()
    }
}
