package com.solrafen.norranex.datalayer.remote;

import com.solrafen.norranex.datalayer.remote.requests.FormRecognitionRequest;

import io.reactivex.Single;

/**
 * Results are raw Singles, so callers must cast whatever value is emitted.
 */
public interface RecognitionApi {
    Single recognize(String apiKey,
                     String filePath,
                     String fileName,
                     FormRecognitionRequest.FormUser user);


    Single moveRecognizedForm(String filePath,
                              String recognitionId);
}
