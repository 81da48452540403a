/*
 * Sends form-recognition and move-form requests to the processor URL through the shared
 * NorranexApiClient and returns each result as an RxJava Single. recognize builds a
 * FormRecognitionRequest with an uploaded PDF and passes the response through unchanged.
 * moveRecognizedForm reduces the move response to the app id it carries. Both methods read
 * ENDPOINT at call time.
 */
package com.solrafen.norranex.datalayer.remote

import com.solrafen.norranex.NorranexApplication
import com.solrafen.norranex.datalayer.remote.requests.FormRecognitionRequest
import com.solrafen.norranex.datalayer.remote.requests.MoveFormRecognitionRequest
import com.solrafen.norranex.datalayer.remote.responses.FormRecognitionResponse
import com.solrafen.norranex.datalayer.remote.responses.MoveFormRecognitionResponse
import com.solrafen.norranex.network.NorranexApiClient

import io.reactivex.Single
import io.reactivex.SingleTransformer

/**
 * Serves both form recognition and moving a recognized form, each through ENDPOINT, the processor URL.
 */
class RecognitionApiImpl : RecognitionApi {

    override fun recognize(
        pdfFilePath: String,
        pdfFileName: String, appName: String, user: FormRecognitionRequest.FormUser?
    ): Single<FormRecognitionResponse> {
        // apply sets the optional user on the builder before build(), because build() reads it to
        // decide whether the user id params are added; a null user sends none.
        val request = FormRecognitionRequest.Builder(ENDPOINT, pdfFilePath, pdfFileName, appName).apply {
            this.user = user
        }.build()
        return NorranexApiClient.getInstance().execute(request)
    }

    override fun moveRecognizedForm(srcAppId: String, userId: String): Single<Long> {
        val request = MoveFormRecognitionRequest.Builder(ENDPOINT, srcAppId, userId).build()
        return NorranexApiClient.getInstance().execute(request).compose(MoveRecognizedFormTransformer())
    }

    // Maps the move response to the id of the resulting app
    private class MoveRecognizedFormTransformer : SingleTransformer<MoveFormRecognitionResponse, Long> {
        override fun apply(t: Single<MoveFormRecognitionResponse>): Single<Long> {
            return t.map { response -> response.appId }
        }
    }

    companion object {
        /**
         * This is a getter, not a stored value, so every request reads the application's current
         * processorUrl.
         */
        private val ENDPOINT get() = NorranexApplication.getInstance().processorUrl
    }
}
