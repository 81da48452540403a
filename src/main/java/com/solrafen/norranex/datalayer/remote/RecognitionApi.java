/*
 * Declares two asynchronous remote calls that return untyped RxJava Singles, so callers must cast
 * what they emit; one takes a PDF path, file name, app name and user, the other a source app id
 * and user id.
 */
package com.solrafen.norranex.datalayer.remote;

import com.solrafen.norranex.datalayer.remote.requests.FormRecognitionRequest;

import io.reactivex.Single;

public interface RecognitionApi {
    Single recognize(String pdfFilePath,
                     String pdfFileName,
                     String appName,
                     FormRecognitionRequest.FormUser user);


    Single moveRecognizedForm(String srcAppId,
                              String userId);
}
