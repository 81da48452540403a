/*
 * Sends a preview-report request through the shared API client as a single stateless function
 * object. The network work runs on the IO scheduler, and the result or error is delivered on the
 * Android main thread, so callers can touch views in their handlers.
 */
package com.solrafen.norranex.presentation.forms.linear

import com.solrafen.norranex.datalayer.remote.requests.PreviewReportRequest
import com.solrafen.norranex.datalayer.remote.responses.PreviewReportResponse
import com.solrafen.norranex.network.NorranexApiClient
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object PreviewReportExecute : (PreviewReportRequest) -> SingleSource<PreviewReportResponse> {
    override fun invoke(previewReportRequest: PreviewReportRequest): SingleSource<PreviewReportResponse> {
        return NorranexApiClient.getInstance().execute(previewReportRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
