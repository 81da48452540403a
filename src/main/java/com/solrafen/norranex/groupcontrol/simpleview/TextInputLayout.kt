/*
 * A horizontal form row that wraps an auto-complete text field with a clear icon, a history
 * drop-down arrow and a microphone button, all styled from GcTheme and GcSettings. The init block
 * builds the field and its watcher, key and focus listeners, then adds the field and the three
 * icons in that order. Clear-icon visibility is driven both by text changes and by focus, and the
 * inner field's setText override tags programmatic changes so the watcher can tell them apart.
 * History strings live in a FilteredItemsAdapterBase that is attached to the field only while
 * history is enabled. The microphone requests record-audio permission and inserts recognized
 * speech at the cursor through the SpeechListener callbacks.
 */
package com.solrafen.norranex.groupcontrol.simpleview

import android.Manifest
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AppCompatActivity

import com.norranex.forms.R
import com.solrafen.norranex.groupcontrol.theme.GcSettings
import com.solrafen.norranex.groupcontrol.theme.GcTheme
import com.solrafen.norranex.groupcontrol.theme.LabelPosition
import com.solrafen.norranex.speechtotext.SpeechToTextDialogFragment
import com.solrafen.norranex.ui.adapters.FilteredItemsAdapterBase
import com.solrafen.norranex.utils.Utils

import org.apache.commons.lang3.StringUtils

import norranex.store2phone.com.permissiondispatcher.PermissionDialog
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcher
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity

class TextInputLayout(
    context: Context,
    val theme: GcTheme,
    private val settings: GcSettings
) : StateListLayout(context), SpeechToTextDialogFragment.SpeechListener {

    /**
     * Public, so callers can reach the inner field directly as well as through the forwarding
     * methods below.
     */
    val editText: AutoCompleteTextViewWithWrapper
    private var historyButton: ImageButton
    private var historyAdapter: FilteredItemsAdapterBase? = null
    private val clearButton: ImageView
    private val clearTextWatcher: TextWatcher
    private val keyPreImeListener: KeyPreImeListener
    private val editorActionListener: TextView.OnEditorActionListener
    private var speechToTextButton: ImageView? = null

    /**
     * Backing value for isHistoryEnabled; the property setter also attaches the adapter and
     * refreshes the arrow.
     */
    private var isHistoryEnabledField: Boolean = false

    init {
        editText = AutoCompleteTextViewWithWrapper(context).apply {
            setBackgroundColor(Color.TRANSPARENT)
            setTextColor(theme.getPrimaryTextColor())
            imeOptions = EditorInfo.IME_ACTION_NEXT
            setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.getLabelFontSizePx())
        }

        clearTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // The tag is non-null only inside AutoCompleteTextViewWithWrapper.setText, so any
                // programmatic set makes this false and hides the icon even when the new text is
                // not empty.
                isClearButtonVisible = s != null && s.isNotEmpty() && editText.tag == null
            }
        }

        keyPreImeListener = object : KeyPreImeListener {
            override fun onKeyPreIme(keyCode: Int, event: KeyEvent) {
                // Clearing focus here runs the focus listener, which hides the clear icon and
                // removes the highlight. The wrapper still calls super afterwards, so the back key
                // keeps its normal effect.
                if (event.keyCode == KeyEvent.KEYCODE_BACK) editText.clearFocus()
            }
        }

        // Only DONE is consumed, after hiding the keyboard. With the default IME_ACTION_NEXT the
        // listener returns false and the framework handles the action itself.
        editorActionListener = TextView.OnEditorActionListener { _, actionId, _ -> if (actionId == EditorInfo.IME_ACTION_DONE) {
            Utils.hideKeyboard(editText.context, editText)
            true
        } else {
            false
        }
        }


        // setup properties
        orientation = LinearLayout.HORIZONTAL
        setBackgroundResource(theme.getContentBackgroundRes())
        val sidePadding = context.resources.getDimensionPixelSize(R.dimen.group_control_content_padding)
        setPadding(sidePadding, 0, sidePadding, 0)

        // edit text
        if (settings.labelPosition === LabelPosition.LEFT_LABELED) {
            editText.gravity = Gravity.END or Gravity.CENTER_VERTICAL
            editText.setSingleLine()
            editText.ellipsize = TextUtils.TruncateAt.END
        }
        editText.addTextChangedListener(clearTextWatcher)
        editText.setKeyPreImeListener(keyPreImeListener)
        editText.setOnEditorActionListener(editorActionListener)
        // Forwards the event to outerFocusChangeListener first, then updates the clear icon, font
        // size, border and shadow from the highlight style.
        editText.onFocusChangeListener = OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            if (outerFocusChangeListener != null) {
                outerFocusChangeListener!!.onFocusChange(v, hasFocus)
            }

            val editable = editText.text
            isClearButtonVisible = hasFocus && editable != null && editable.isNotEmpty()
            if (settings.highlightStyleField.hasIncreaseFont) {
                val originalFontSize = theme.getLabelFontSizePx()
                // For example, a 20px label size becomes 23px while focused and returns to 20px
                // when focus leaves.
                val bigFontSize = if (hasFocus) (1.15 * originalFontSize).toFloat() else originalFontSize
                // The size change is posted to run later rather than being applied inside the
                // focus callback.
                post { editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigFontSize) }
            }
            setBordered(settings.highlightStyleField.hasBorder && hasFocus)
            setShadowed(settings.highlightStyleField.hasShadow && hasFocus)
        }

        // Weight 1 lets the field take whatever width the fixed-size icons leave.
        addView(
            editText, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.resources.getDimensionPixelSize(R.dimen.group_control_edit_text_height), 1f
            )
        )

        // clear button
        val iconSize = context.resources.getDimension(R.dimen.group_control_icon_size).toInt()
        val iconSidePadding = context.resources.getDimension(R.dimen.group_control_icon_margin).toInt()
        // Each icon is given a copy of these params, so the three views never share one
        // LayoutParams instance.
        val iconLayoutParams = LinearLayout.LayoutParams(iconSize, iconSize)
        iconLayoutParams.gravity = Gravity.CENTER_VERTICAL
        iconLayoutParams.marginStart = iconSidePadding

        clearButton = ImageView(context).apply {
            // Starts GONE, but the isClearButtonVisible setter only switches between VISIBLE and
            // INVISIBLE, so once shown the icon keeps its space while hidden.
            visibility = GONE
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setImageResource(R.drawable.ic_cancel_white_24dp)
            imageTintList = ColorStateList.valueOf(theme.getIconTintColor())
            // Goes through the overridden setText, so the watcher sees the tag and hides this
            // icon.
            setOnClickListener { editText.text = null }

        }
        addView(clearButton, LinearLayout.LayoutParams(iconLayoutParams))

        // history button
        historyButton = ImageButton(context).apply {
            visibility = GONE
            setImageResource(R.drawable.ic_arrow_drop_down_black_32dp)

            imageTintList = ColorStateList.valueOf(theme.getIconTintColor())

            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setBackgroundColor(Color.TRANSPARENT)
            setPadding(0, 0, 0, 0)
            // Not focusable, so tapping the arrow opens the drop-down without taking focus away
            // from the field.
            setOnClickListener { editText.showDropDown() }
            isFocusable = false
            isFocusableInTouchMode = false

        }
        addView(historyButton, LinearLayout.LayoutParams(iconLayoutParams))

        // speech to text button
        addSpeechToTextButton(iconLayoutParams)
    }

    /**
     * Enabling attaches the stored adapter if one exists. Disabling does not detach it; it only
     * hides the arrow through updateHistoryView.
     */
    var isHistoryEnabled: Boolean
        get() = isHistoryEnabledField
        set(enableHistory) {
            isHistoryEnabledField = enableHistory
            if (enableHistory) historyAdapter?.let { editText.setAdapter(it) }
            updateHistoryView()
        }

    private fun addSpeechToTextButton(iconLayoutParams: LinearLayout.LayoutParams) {
        val button = ImageView(context).apply {
            layoutParams = LinearLayout.LayoutParams(iconLayoutParams)
            visibility = GONE
            setImageResource(R.drawable.ic_mic_black_24dp)
            imageTintList = ColorStateList.valueOf(theme.getIconTintColor())
            isClickable = true
            setBackgroundColor(Color.TRANSPARENT)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setOnClickListener { checkPermissionAndStartRecord() }

        }
        addView(button)
        speechToTextButton = button
    }

    var isClearButtonVisible: Boolean
        get() = clearButton.visibility == VISIBLE
        set(visible) {
            // Skips the visibility write when the state already matches.
            if (isClearButtonVisible != visible) {
                clearButton.visibility = if (visible) VISIBLE else INVISIBLE
            }

        }

    /**
     * The microphone is added GONE, and this is the only place that makes it visible.
     */
    fun showSpeechToText() {
        if (speechToTextButton != null) {
            speechToTextButton!!.visibility = VISIBLE
        }
    }

    private fun checkPermissionAndStartRecord() {
        // Silently does nothing when the context is not an RxPermissionDispatcherActivity.
        val activity = context as? RxPermissionDispatcherActivity ?: return

        val observable = RxPermissionDispatcher(activity).requestPermissionResultEach(Manifest.permission.RECORD_AUDIO)
        // The three checks are independent, so one result can show the toast, start recording and
        // show the rationale in any combination.
        observable.subscribe { permissionResult ->
                if (!permissionResult.isContainsInManifest) {
                    Toast.makeText(activity, R.string.permissionsErrorMessage, Toast.LENGTH_LONG)
                            .show()
                }
                if (permissionResult.isGranted) {
                    startSpeechToText()
                }
                if (RxPermissionDispatcher.shouldShowRequestPermissionRationale(
                                activity, Manifest.permission.RECORD_AUDIO
                        )
                ) {
                    doShowRationale()
                }
            }
    }

    @VisibleForTesting
    fun doShowRationale() {
        PermissionDialog.Builder.withContext(context)
            .setMessage("Microphone permission is needed for speech to text")
            .setOpenSettingsButton(Utils.getLocalString("settingsButton", "Settings"))
            .setNegativeButtonText(Utils.getLocalString("cancelButton", "Cancel"))
            .build().showExplanation()
    }

    @VisibleForTesting
    fun startSpeechToText() {
        val stopButtonName = Utils.getLocalString("speechStopButton", "Stop")
        val title = Utils.getLocalString("speechTitle", "Say something")
        val fragment = SpeechToTextDialogFragment.newInstance(title, stopButtonName, this)
        // Assumes the context is an AppCompatActivity and uses the fragment class name as the
        // fragment tag.
        fragment.show((context as AppCompatActivity).supportFragmentManager, fragment.javaClass.name)
    }

    private fun updateHistoryView() {
        // Without an adapter the arrow is left as it is.
        val adapter = historyAdapter ?: return

        // Uses nonFilteredItems, so text typed into the field never hides the arrow while stored
        // items exist.
        historyButton.visibility = if (isHistoryEnabled && adapter.nonFilteredItems.isNotEmpty()) VISIBLE else GONE
        // Closes any open list so it does not show items from before the change.
        editText.dismissDropDown()
    }


    fun addTextChangeListener(textWatcher: TextWatcher) {
        editText.addTextChangedListener(textWatcher)
    }

    /**
     * Click listeners go to the inner field rather than to this layout.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        editText.setOnClickListener(l)
    }

    fun setInputType(inputType: Int) {
        editText.inputType = inputType
    }

    fun setText(text: String?) {
        editText.setText(text)
    }

    val text: Editable
        get() = editText.text

    fun setHint(hint: String) {
        editText.hint = hint
    }

    var outerFocusChangeListener: OnFocusChangeListener? = null

    /**
     * Keeps the inner field in step with the row's enabled state.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        editText.isEnabled = enabled
    }

    fun setHistoryAdapter(historyAdapter: FilteredItemsAdapterBase) {
        this.historyAdapter = historyAdapter
        // The adapter is attached to the field here only if history is already enabled at this moment.
        // Otherwise the isHistoryEnabled setter attaches it when history is enabled.
        if (isHistoryEnabled) {
            editText.setAdapter(historyAdapter)
        }
        updateHistoryView()
    }

    fun addHistoryItem(item: String) {
        val adapter = historyAdapter ?: return

        // The newest item goes to index 0. setHistoryAdapter then re-attaches the adapter when
        // history is enabled and refreshes the arrow.
        adapter.add(0, item) // add on top
        adapter.notifyDataSetInvalidated()
        setHistoryAdapter(adapter)
    }

    fun removeHistoryItem(itemPosition: Int) {
        val adapter = historyAdapter
        // Positions at or beyond count are ignored, but the arrow is still refreshed.
        if (adapter != null && adapter.count > itemPosition) {
            adapter.remove(itemPosition)
        }
        updateHistoryView()
    }

    /**
     * Returns a new list, so changing it does not touch the adapter; it is empty when no adapter
     * is set.
     */
    val historyItems: List<String?>
        get() {
            val items = ArrayList<String?>()
            historyAdapter?.let {
                items.addAll(it.nonFilteredItems as Collection<String?>)
            }
            return items
        }

    /**
     * Only the inner field's focusability changes; the layout itself is left as it was.
     */
    override fun setFocusable(focusable: Boolean) {
        editText.isFocusable = focusable
    }

    override fun onSuccess(transcript: String) {
        if (StringUtils.isNotBlank(transcript)) {
            // The transcript is inserted at selectionStart, so it lands at the cursor or at the
            // start of a selection. Blank transcripts are dropped.
            val textCursor = editText.selectionStart
            editText.text.insert(textCursor, transcript)
        }
    }

    override fun onError(errorMsg: String) {
        Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show()
    }

    class AutoCompleteTextViewWithWrapper(context: Context) : AutoCompleteTextView(
        context
    ) {
        private var keyPreImeListener: KeyPreImeListener? = null
        fun setKeyPreImeListener(keyPreImeListener: KeyPreImeListener) {
            this.keyPreImeListener = keyPreImeListener
        }

        /**
         * The listener only observes the key; the returned value is always super's result.
         */
        override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
            if (keyPreImeListener != null) {
                keyPreImeListener!!.onKeyPreIme(keyCode, event)
            }
            return super.onKeyPreIme(keyCode, event)
        }

        // the tag marks programmatic text changes so the clear button is not shown for them
        override fun setText(text: CharSequence?, type: BufferType?) {
            tag = "dummy"
            super.setText(text, type)
            tag = null
        }

        override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
            // When the field is not clickable, every touch is swallowed and reported as not
            // handled.
            return if (isClickable) {
                super.dispatchTouchEvent(ev)
            } else false
        }
    }

    interface KeyPreImeListener {
        fun onKeyPreIme(keyCode: Int, event: KeyEvent)
    }
}
