/*
 * Lets the user attach one document, stores its absolute path and preview path as an
 * SDocumentValue, and shows the file name. Picking is delegated to the Executor returned by
 * clickFactory, while onActivityResult filters results by controlId and resolves the returned Uri
 * off the calling path before passing the file to implementation. setFile is the contract entry
 * that accepts a file: it checks the size, stores the path and a thumbnail path obtained from
 * implementation, and shows a toast. value and implementation are the shared state, and getValue
 * throws until setValue has run.
 */
package com.solrafen.norranex.groupcontrol.controllers

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.norranex.forms.R
import com.solrafen.norranex.config.controls.DocumentUploadInput
import com.solrafen.norranex.config.values.SDocumentValue
import com.solrafen.norranex.config.values.SValue
import com.solrafen.norranex.groupcontrol.GObservable
import com.solrafen.norranex.groupcontrol.container.BaseViewContainer
import com.solrafen.norranex.groupcontrol.container.GViewContainer
import com.solrafen.norranex.groupcontrol.container.HorizontalContainer
import com.solrafen.norranex.groupcontrol.container.VerticalContainer
import com.solrafen.norranex.groupcontrol.simpleview.SimpleFieldWidget
import com.solrafen.norranex.groupcontrol.theme.GcTheme
import com.solrafen.norranex.groupcontrol.ui.ViewController
import com.solrafen.norranex.interfaces.SViewListener
import com.solrafen.norranex.presentation.util.setEnabling
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.Executor
import com.solrafen.norranex.ui.validation.CompoundValidation
import com.solrafen.norranex.ui.validation.ValidationResult
import com.solrafen.norranex.ui.validation.ValidationsFactory
import com.solrafen.norranex.ui.view.SBundle
import com.solrafen.norranex.ui.view.WaitActivityResult
import com.solrafen.norranex.ui.view.documentinput.AnyDocumentImplementation
import com.solrafen.norranex.ui.view.documentinput.DocumentInputViewContract
import com.solrafen.norranex.ui.view.documentinput.Implementation
import com.solrafen.norranex.utils.ResolveFileContentTask
import com.solrafen.norranex.utils.Utils
import java.io.File
import org.apache.commons.io.FilenameUtils
import timber.log.Timber

/**
 * Field control for attaching one document. A click runs the Executor from clickFactory. A
 * returned Uri is resolved to a local file and passed to implementation.
 */
internal class DocumentInputController(
    private val context: Context,
    input: DocumentUploadInput,
    theme: GcTheme,
    label: String,
    private val clickFactory: (DocumentInputController) -> Executor
) : ViewController, View.OnClickListener, WaitActivityResult, DocumentInputViewContract,
    GObservable {
    private val fieldWidget: SimpleFieldWidget
    private val container: GViewContainer
    private val controlId: String
    private val validation: CompoundValidation

    private var value: SDocumentValue? = null
    private var sViewListener: SViewListener? = null
    private var implementation: Implementation

    override fun getControlId() = controlId

    override fun getView() = container as? View

    override fun getContext() = context

    override fun getValue() = value!!

    override fun getImpl(): Implementation {
        return implementation
    }

    override fun notifyUserInputListener() {
    }

    private fun checkMaxFileSize(file: File): Boolean {
        // The limit is 130 × 1024 × 1024 = 136,314,880 bytes. Because the check uses <=, a file of
        // exactly that length is accepted.
        val maxSize = 130 * 1024 * 1024 // 130 MB
        return file.length() <= maxSize
    }

    override fun setFile(file: File) {

        val message: String

        // A file over the limit leaves the stored value unchanged, and only the toast reports the
        // failure.
        if (checkMaxFileSize(file)) {
            val preview = implementation.getThumbnailPath(file)
            setInnerValue(file.absolutePath, preview)
            message = Utils.getLocalString(
                "successDocumentUpload",
                "Your file was successfully uploaded"
            )
        } else {
            message = "The file is too large. Maximum 130 MB available"
        }

        Toast.makeText(
            context,
            message,
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun setInnerValue(path: String?, previewPath: String?) {
        // Like the other field controls, this starts from a clone of the current value when there
        // is one, sets both paths, refreshes the widget and then notifies the listener.
        val newValue = (value?.clone(controlId) as? SDocumentValue ?: SDocumentValue(controlId)).apply {
            this.path = path
            this.previewPath = previewPath
        }
        setValue(newValue)
        sViewListener?.onValueChanged(newValue)
    }

    override fun clear() {
        // implementation is cleared before the value is reset to an empty path and preview.
        implementation.clear()
        setInnerValue(null, null)
    }

    override fun onDestroy() {
    }

    override fun setSViewListener(listener: SViewListener) {
        sViewListener = listener
    }

    override fun setValue(sValue: SValue) {
        val newValue = sValue as SDocumentValue
        value = newValue
        with(fieldWidget.summaryView) {
            // Only the last path segment is shown. For example, "/storage/docs/report.pdf" shows
            // "report.pdf", and a null path shows "".
            text = sValue.path?.let { FilenameUtils.getName(it) } ?: ""
        }

        setEnabling(container as ViewGroup, sValue.isEnabled)

        // The required marker is shown whenever the compound validation does not return OK.
        with(validation.validate(value) == ValidationResult.OK) {
            fieldWidget.contentView.setRequired(!this)
        }
    }

    override fun onActivityResult(sbundle: SBundle): Boolean {

        // Results that belong to other controls are ignored, so several controllers can receive
        // the same result bundle.
        if (sbundle.controlId != controlId) return false

        // A null result code, or any code other than RESULT_OK, falls through without changes.
        sbundle.resultCode?.let {
            if (it == Activity.RESULT_OK) {

                if (sbundle.data.data == null) {
                    Timber.e("onActivityResult returned Uri is null")
                    Toast.makeText(context, Utils.getLocalString("error", "Unknown error"), Toast.LENGTH_SHORT).show()
                    return false
                }

                // The Uri is resolved to a file path by a task, and the file is handed to implementation in
                // onPostExecute.
                object : ResolveFileContentTask(context) {
                    /**
                     * The file is handed to implementation only after the task has resolved the
                     * path, so nothing is stored here directly.
                     */
                    override fun onPostExecute(filePath: String) {
                        val selectedImage = File(filePath)
                        implementation.setResultFile(selectedImage)
                    }
                }.execute(sbundle.data.data)

            }
        }

        // Every path through this method, including a successful one, returns false.
        return false
    }

    override fun onClick(view: View) {
        // Each click builds a fresh Executor from clickFactory, bound to this controller.
        clickFactory(this).execute()
    }

    init {

        fieldWidget = SimpleFieldWidget(context).apply {
            setTheme(theme)
            contentView.setOnClickListener(this@DocumentInputController)
            iconView.setImageResource(R.drawable.ic_input_attachment_black_24dp)
        }

        validation = CompoundValidation().apply {
            if (input.isRequired) {
                add(ValidationsFactory.empty())
            }
        }

        val containerView = BaseViewContainer(fieldWidget.contentView)
        container = if (theme.isVerticalContainer()) {
            VerticalContainer(context, theme, containerView)
        } else {
            HorizontalContainer(context, theme, containerView)
        }
        // The label is used as given, with no placeholder fallback.
        container.setLabel(label)

        controlId = input.controlId

        // implementation is created last, once the widget, container and controlId are set, and it
        // receives this controller as its view contract.
        implementation = AnyDocumentImplementation(input, this)
    }
}
