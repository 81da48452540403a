package com.solrafen.norranex.submit;

/**
 * Submits one form and reports the progress to its listener.
 */
public interface Submitter {

    interface SubmissionListener {
        void onSubmissionStarted();

        void onSubmissionFinished();

        void onSubmissionError(Throwable e);
    }

    void setSubmissionListener(SubmissionListener submissionListener);

    void submit();

    void destroy();
}
