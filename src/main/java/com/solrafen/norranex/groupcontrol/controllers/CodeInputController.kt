/*
 * Drives a tappable scan field that holds a scanned QR code or barcode value as an SCodeValue. A
 * tap starts a scan through an Executor built by clickFactory; if a value with a non-blank path
 * already exists, the tap instead offers to rescan or clear. A scan result arrives in one of two
 * ways: onActivityResult encodes it into the value at once, while onSuccess first asks the user to
 * confirm, rescan or retry. Every change goes through setValue, which updates the summary text,
 * the enabled state and the required marker, and then the SViewListener is notified if one is set.
 */
package com.solrafen.norranex.groupcontrol.controllers

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.norranex.forms.R
import com.solrafen.norranex.asynctask.EncodeCodeHelper
import com.solrafen.norranex.config.controls.CodeInput
import com.solrafen.norranex.config.values.SCodeValue
import com.solrafen.norranex.config.values.SValue
import com.solrafen.norranex.groupcontrol.GObservable
import com.solrafen.norranex.groupcontrol.container.BaseViewContainer
import com.solrafen.norranex.groupcontrol.container.GViewContainer
import com.solrafen.norranex.groupcontrol.container.HorizontalContainer
import com.solrafen.norranex.groupcontrol.container.VerticalContainer
import com.solrafen.norranex.groupcontrol.simpleview.SimpleFieldWidget
import com.solrafen.norranex.groupcontrol.theme.GcTheme
import com.solrafen.norranex.groupcontrol.ui.ViewController
import com.solrafen.norranex.interfaces.AsyncHandler
import com.solrafen.norranex.interfaces.SViewListener
import com.solrafen.norranex.interfaces.ViewLifecycleListener
import com.solrafen.norranex.presentation.util.setEnabling
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.Executor
import com.solrafen.norranex.ui.validation.CompoundValidation
import com.solrafen.norranex.ui.validation.ValidationResult
import com.solrafen.norranex.ui.validation.ValidationsFactory
import com.solrafen.norranex.ui.view.SBundle
import com.solrafen.norranex.ui.view.SCanBeCleared
import com.solrafen.norranex.ui.view.WaitActivityResult
import com.solrafen.norranex.utils.Utils
import timber.log.Timber

class CodeInputController(
    private val context: Context,
    input: CodeInput,
    theme: GcTheme,
    label: String,
    private val clickFactory: (CodeInputController) -> Executor
) : ViewController, View.OnClickListener, SCanBeCleared, WaitActivityResult,
    AsyncHandler<SCodeValue?>, ViewLifecycleListener, GObservable {

    private val controlId: String
    override fun getControlId() = controlId
    private var value: SCodeValue? = null
    private val validation: CompoundValidation

    private val fieldWidget: SimpleFieldWidget
    val isQRCode: Boolean
    private val container: GViewContainer

    init {
        isQRCode = input.isQRCode
        fieldWidget = SimpleFieldWidget(context).apply {
            setTheme(theme)
            contentView.setOnClickListener(this@CodeInputController)
        }
        validation = CompoundValidation().apply {
            // Only a required input gets the empty check; otherwise no rule is added to the
            // compound validation.
            if (input.isRequired) {
                add(ValidationsFactory.empty())
            }
        }
        with(fieldWidget) {
            val iconRes = if (isQRCode) {
                R.drawable.ic_qrcode_scan_black_24dp
            } else {
                R.drawable.ic_barcode_scan_black_24dp
            }
            iconView.setImageResource(iconRes)
        }
        val baseContainer = BaseViewContainer(fieldWidget.contentView)
        // The theme chooses between a label-above layout and a label-beside layout, and both wrap
        // the widget's content view.
        container = if (theme.isVerticalContainer) {
            VerticalContainer(context, theme, baseContainer)
        } else {
            HorizontalContainer(context, theme, baseContainer)
        }
        container.setLabel(label)
        controlId = input.controlId
    }

    /**
     * Starts from value.clone(controlId) when a value exists, or from a new SCodeValue for this
     * control otherwise. It sets the text and path, stores the result through setValue, then
     * notifies the listener; clear passes two nulls.
     */
    private fun setInnerValue(text: String?, path: String?) {
        val sValue = value?.clone(controlId) ?: SCodeValue(controlId)
        sValue.textValue = text
        sValue.path = path

        setValue(sValue)

        sViewListener?.onValueChanged(sValue)
    }

    private fun showActionDialog() {
        val dialog = AlertDialog.Builder(context).apply {
            setTitle("Scan")
            // Item indices follow the array order: 0 rescans and 1 clears. Index 2, "Cancel", only
            // closes the dialog because no branch handles it.
            setItems(arrayOf("Scan new", "Clear", "Cancel")) { _, which ->
                when (which) {
                    0 -> {
                        //scan new
                        startScanner()
                    }
                    1 -> {
                        //clear
                        clear()
                    }
                }
            }
        }
        dialog.show()
    }

    private fun showResultDialog(sCodeValue: SCodeValue) {
        val dialog = AlertDialog.Builder(context).apply {
            setTitle("Scanner")
            setMessage(sCodeValue.textValue)
            setCancelable(true)
            // The scanned value is stored only on OK; RESCAN discards it and starts the scanner
            // again.
            setPositiveButton("OK") { _, _ ->
                setInnerValue(sCodeValue.textValue, sCodeValue.path)
            }
            setNegativeButton("RESCAN") { _, _ ->
                startScanner() }
        }
        dialog.show()
    }

    private fun showRetryDialog() {
        val builder = AlertDialog.Builder(context)
        builder.setMessage("Code scanned incorrectly. Please, try again").setCancelable(false)
            .setPositiveButton(
                Utils.getLocalString("retryButton", "Retry")
            ) { dialog: DialogInterface, _->
                dialog.dismiss()
                startScanner()
            }
            .setNegativeButton(
                Utils.getLocalString("cancelButton", "Cancel")
            ) { dialog: DialogInterface, _ -> dialog.cancel() }
        val alert = builder.create()
        alert.show()
    }

    /**
     * A new Executor is built from clickFactory on every scan request.
     */
    private fun startScanner() {
        clickFactory(this).execute()
    }

    override fun clear() {
        setInnerValue(null, null)
    }

    override fun getView(): View? = container as? View

    /**
     * Returns true for any bundle whose controlId matches, even when the result is not RESULT_OK,
     * but only RESULT_OK changes the value.
     */
    override fun onActivityResult(bundle: SBundle): Boolean {
        if (controlId == bundle.controlId) {
            Timber.d(bundle.toString())
            if (bundle.resultCode == Activity.RESULT_OK) {
                // Unlike setInnerValue, this passes the existing value instance itself, not a
                // clone, to encodeFrom before storing it.
                val codeValue = value ?: SCodeValue(controlId)
                EncodeCodeHelper.encodeFrom(codeValue, bundle.data, 0, 0)
                setValue(codeValue)
                sViewListener?.onValueChanged(codeValue)
            }
            return true
        } else {
            return false
        }
    }

    override fun onClick(v: View?) {
        Utils.hideKeyboard(context, v)
        // The action dialog appears only when the value is non-empty and has a non-blank path; a
        // null value, an empty value or a blank path starts a scan directly.
        if (value?.isEmpty == false && value?.path?.isNotBlank() == true) {
            showActionDialog()
        } else {
            startScanner()
        }
    }

    override fun onDestroy() {
    }

    override fun onDestroyView() {
    }

    override fun onError(e: Exception?) {
        Timber.e(e)
    }

    /**
     * A null result leads to the retry dialog. A non-null result must be confirmed in the result
     * dialog before it is stored.
     */
    override fun onSuccess(result: SCodeValue?) {
        if (result != null) {
            showResultDialog(result)
        } else {
            showRetryDialog()
        }
    }

    private var sViewListener: SViewListener? = null
    override fun setSViewListener(listener: SViewListener) {
        sViewListener = listener
    }

    override fun setValue(sValue: SValue) {
        // The cast throws for any value that is not an SCodeValue; after it, sValue is treated as
        // an SCodeValue.
        sValue as SCodeValue
        fieldWidget.summaryView.text = sValue.textValue
        value = sValue
        setEnabling(container as ViewGroup, this.value!!.isEnabled)
        // The required marker shows whenever validation fails, for example when a required input's
        // value is empty.
        fieldWidget.contentView.setRequired(validation.validate(value) != ValidationResult.OK)
    }
}
