/*
 * Shows a live sample of two text fields styled by the current group-control settings inside a
 * settings list row. Each time the row is bound, it finds the preview container, makes fresh
 * separator views and rebuilds the preview. The rebuild clears, colours and pads the container
 * from the theme, then adds a first-name field, an optional separator chosen by the
 * field-separation mode, and a last-name field, in that order. Theme and settings are read again
 * on every rebuild, so the sample follows whatever the settings hold at bind time.
 */
package com.solrafen.norranex.presentation.settings

import android.content.Context
import android.preference.Preference
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.norranex.forms.R
import com.solrafen.norranex.config.controls.TextInput
import com.solrafen.norranex.groupcontrol.controllers.TextInputController
import com.solrafen.norranex.groupcontrol.theme.FieldSeparation
import com.solrafen.norranex.groupcontrol.theme.getGroupControlSettings
import com.solrafen.norranex.groupcontrol.theme.GcThemeProvider

class PreviewPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyle: Int = 0) : Preference(context, attrs, defStyle) {
    /**
     * Controllers for the two sample fields; each rebuild replaces them with new instances.
     */
    private var theFirstEditText: TextInputController? = null
    private var theSecondEditText: TextInputController? = null
    /**
     * Found in the bound view; if the view or the id is missing it stays null, so nothing is
     * added, but the controllers are still built.
     */
    private var previewLayout: LinearLayout? = null
    /**
     * Both separators are created in onBindView before rebuildPreview reads them; reading them
     * earlier throws, because they are lateinit.
     */
    private lateinit var lineSeparator: View
    private lateinit var tileSeparator: View

    init {
        // The row's widget area uses this layout, which must contain preview_container for the
        // preview to appear.
        widgetLayoutResource = R.layout.settings_preview_fields
    }

    private fun rebuildPreview() {
        val groupControlSettings = context.getGroupControlSettings()

        val theme = GcThemeProvider().getTheme(context, groupControlSettings)

        val tileSeparatorHeight = context.resources.getDimensionPixelSize(R.dimen.group_control_tile_separator)
        previewLayout?.let {
            // Clearing first keeps repeated binds from stacking duplicate fields and separators.
            it.removeAllViews()
            it.setBackgroundColor(theme.primaryBackgroundColor)
            // In TILE mode the container padding equals the tile separator size, so the tiles get
            // the same gap on every side as between them.
            if (FieldSeparation.TILE == groupControlSettings.fieldSeparation) {
                it.setPadding(tileSeparatorHeight, tileSeparatorHeight, tileSeparatorHeight, tileSeparatorHeight)
            } else {
                it.setPadding(0, 0, 0, 0)
            }
        }

        val fieldPadding = context.resources.getDimensionPixelSize(R.dimen.group_control_padding)
        var fieldModel: TextInput

        fieldModel = TextInput().apply {
            isShowSpeechToText = true
        }
        theFirstEditText = TextInputController(context, fieldModel, theme, groupControlSettings, context.resources.getString(R.string.settings_first_name))
        // The `!!` on view relies on the controller having built its view in the constructor.
        theFirstEditText!!.view!!.setPadding(fieldPadding, fieldPadding, fieldPadding, fieldPadding)
        theFirstEditText!!.view!!.setBackgroundColor(theme.secondaryBackgroundColor)
        previewLayout?.addView(theFirstEditText!!.view)

        // Only TILE and LINE_SEPARATOR add a view between the fields; any other mode places the
        // two fields directly against each other.
        when (groupControlSettings.fieldSeparation) {
            FieldSeparation.TILE -> previewLayout?.addView(tileSeparator, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tileSeparatorHeight))
            FieldSeparation.LINE_SEPARATOR -> {
                lineSeparator.setBackgroundColor(theme.dividerColor)
                // COMPLEX_UNIT_PX returns the value unchanged, so the height is just getDimension
                // truncated to Int; for example, 1.5 px becomes 1.
                previewLayout?.addView(lineSeparator, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.group_control_line_separator), context.resources.displayMetrics).toInt()))
            }
            else -> {
            }
        }

        // A separate model for the second field, so the two controllers do not share one
        // TextInput.
        fieldModel = TextInput().apply {
            isShowSpeechToText = true
        }
        theSecondEditText = TextInputController(context, fieldModel, theme, groupControlSettings, context.resources.getString(R.string.settings_last_name))
        theSecondEditText!!.view!!.setPadding(fieldPadding, fieldPadding, fieldPadding, fieldPadding)
        theSecondEditText!!.view!!.setBackgroundColor(theme.secondaryBackgroundColor)
        previewLayout?.addView(theSecondEditText!!.view)
    }


    override fun onBindView(view: View?) {
        super.onBindView(view)
        previewLayout = view?.findViewById(R.id.preview_container)
        // New separators on each bind mean addView never receives a view that is still attached to
        // a parent from an earlier bind.
        lineSeparator = View(context)
        tileSeparator = View(context)
        rebuildPreview()
    }
}
