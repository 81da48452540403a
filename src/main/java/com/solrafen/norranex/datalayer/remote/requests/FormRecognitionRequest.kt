/*
 * Describes a formRecognition upload: the builder takes the endpoint, the PDF path and name, and
 * an app name up front, adds an optional FormUser, and produces a request that carries both params
 * and a file part. The reply is read as FormRecognitionResponse.
 */
package com.solrafen.norranex.datalayer.remote.requests

import com.solrafen.norranex.datalayer.remote.responses.FormRecognitionResponse
import com.solrafen.norranex.network.commands.ApiRequest
import com.solrafen.norranex.network.commands.BaseApiRequest
import com.solrafen.norranex.network.commands.RequestBuilder

class FormRecognitionRequest : BaseApiRequest<FormRecognitionResponse>() {
    override fun getResponseType(): Class<FormRecognitionResponse> {
        return FormRecognitionResponse::class.java
    }

    class Builder(
            private var apiEndpoint: String,
            private val pdfFilePath: String,
            private val pdfFileName: String,
            private val appName: String
    ) : RequestBuilder<FormRecognitionRequest>() {
        var user: FormUser? = null

        override fun createNewCommand(): FormRecognitionRequest? {
            return FormRecognitionRequest()
        }

        override fun getAppState(): String? {
            return null
        }

        override fun build(): FormRecognitionRequest {
            val request = super.build()
            checkNotNull("apiEndpoint", apiEndpoint)
            request.apiEndpoint = apiEndpoint
            val params = request.params
            // The type param repeats the command name, so it is also formRecognition.
            params["type"] = CMD_NAME
            addNotNullParam("appName", appName, params)
            // userGuid and userId are added together only when a user is set; with a null user
            // neither key is sent.
            user?.let {
                params["userGuid"] = it.guid
                params["userId"] = it.id
            }
            val files = request.files
            // The PDF is attached under the part name file with MIME type application/pdf,
            // referring to the file by pdfFilePath and naming it pdfFileName.
            files["file"] = ApiRequest.FileParams(pdfFileName, "application/pdf", pdfFilePath)
            return request
        }
    }

    data class FormUser(var id: String,
                        var guid: String)

    override fun getCommand(): String {
        return CMD_NAME;
    }

    companion object {
        private const val CMD_NAME = "formRecognition"
    }
}
