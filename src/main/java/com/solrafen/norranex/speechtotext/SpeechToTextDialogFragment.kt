/*
 * A dialog fragment that registers itself as the recognition listener on a SpeechRecognizer it
 * creates in onStart. Recognition results and errors come back through the RecognitionListener
 * callbacks. onResults and onError each report once to the SpeechListener and then dismiss the
 * dialog. The dialog's texts live in the fragment arguments, while the SpeechListener exists only
 * in a field set by newInstance. The fragment must therefore be created through newInstance to
 * report anything.
 */
package com.solrafen.norranex.speechtotext

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Dialog that listens to the user through the platform speech recognizer while it is shown. The
 * first recognized phrase goes to the listener's onSuccess, a recognition failure to onError;
 * either closes the dialog. The stop button ends listening, and what was heard so far is
 * recognized.
 */
class SpeechToTextDialogFragment : DialogFragment(), RecognitionListener {

    /**
     * Receives the outcome of one recognition.
     */
    interface SpeechListener {
        /**
         * Receives the first recognized phrase.
         */
        fun onSuccess(text: String)

        /**
         * Receives a readable message made from the recognizer's error code.
         */
        fun onError(error: String)
    }

    /**
     * Set only by newInstance and never saved, so it is null after the fragment is recreated.
     */
    private var listener: SpeechListener? = null
    /**
     * Created at most once per fragment instance and destroyed in onDestroy.
     */
    private var recognizer: SpeechRecognizer? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // Title and button label come from the arguments, so they survive recreation.
        return AlertDialog.Builder(requireContext())
            .setMessage(args.getString(ARG_TITLE))
            .setPositiveButton(args.getString(ARG_STOP_BUTTON), null)
            .create()
            .apply {
                // Passing a null click listener and setting one after show keeps AlertDialog from
                // dismissing itself on the press.
                setOnShowListener {
                    // The button stops listening but keeps the dialog until the result arrives.
                    getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { recognizer?.stopListening() }
                }
            }
    }

    override fun onStart() {
        super.onStart()
        // A listener is not kept across recreation, so a restored dialog has nobody to report to.
        if (listener == null) {
            dismissAllowingStateLoss()
            return
        }
        // The null check stops a later onStart, for example after the app returns to the
        // foreground, from starting a second listening session.
        if (recognizer == null) {
            if (!SpeechRecognizer.isRecognitionAvailable(requireContext())) {
                // Reported as ERROR_CLIENT, which the user sees as "Speech recognition is not
                // available".
                onError(SpeechRecognizer.ERROR_CLIENT)
                return
            }
            recognizer = SpeechRecognizer.createSpeechRecognizer(requireContext()).also {
                it.setRecognitionListener(this)
                it.startListening(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                    putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                    // Asks for one candidate, the only one onResults reads.
                    putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
                })
            }
        }
    }

    override fun onDestroy() {
        // Releases the recognizer, including when the dialog is dismissed mid-listening.
        recognizer?.destroy()
        recognizer = null
        super.onDestroy()
    }

    override fun onResults(results: Bundle?) {
        // A missing bundle, a missing list or an empty list all count as no match.
        val text = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()
        if (text == null) {
            onError(SpeechRecognizer.ERROR_NO_MATCH)
            return
        }
        // The listener is told before the dismiss.
        listener?.onSuccess(text)
        dismissAllowingStateLoss()
    }

    /**
     * Called both by the recognizer and directly by this class, with ERROR_CLIENT or
     * ERROR_NO_MATCH.
     */
    override fun onError(error: Int) {
        listener?.onError(errorMessage(error))
        dismissAllowingStateLoss()
    }

    /**
     * The remaining recognizer callbacks need no handling and are left empty.
     */
    override fun onReadyForSpeech(params: Bundle?) {}

    override fun onBeginningOfSpeech() {}

    override fun onRmsChanged(rmsdB: Float) {}

    override fun onBufferReceived(buffer: ByteArray?) {}

    override fun onEndOfSpeech() {}

    override fun onPartialResults(partialResults: Bundle?) {}

    override fun onEvent(eventType: Int, params: Bundle?) {}

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_STOP_BUTTON = "stopButton"

        @JvmStatic
        fun newInstance(title: String, stopButtonName: String, listener: SpeechListener): SpeechToTextDialogFragment {
            // The only place the listener is set. A fragment built another way closes itself in
            // onStart.
            return SpeechToTextDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putString(ARG_STOP_BUTTON, stopButtonName)
                }
                this.listener = listener
            }
        }

        /**
         * Fixed English texts. Both network errors share one message, and unlisted codes fall back
         * to a generic one.
         */
        private fun errorMessage(error: Int): String = when (error) {
            SpeechRecognizer.ERROR_AUDIO -> "Audio recording error"
            SpeechRecognizer.ERROR_CLIENT -> "Speech recognition is not available"
            SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> "Insufficient permissions"
            SpeechRecognizer.ERROR_NETWORK, SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> "Network error"
            SpeechRecognizer.ERROR_NO_MATCH -> "No match"
            SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> "Recognition service busy"
            SpeechRecognizer.ERROR_SERVER -> "Server error"
            SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> "No speech input"
            else -> "Speech recognition error"
        }
    }
}
