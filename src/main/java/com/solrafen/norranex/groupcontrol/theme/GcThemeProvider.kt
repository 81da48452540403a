/*
 * Turns a GcSettings into a GcTheme of resolved colors, a pixel text size and drawable ids. The
 * color schema picks a palette object whose color resource ids are resolved through ContextCompat
 * against the given context. Field separation, label position and schema together choose the two
 * background drawables.
 */
package com.solrafen.norranex.groupcontrol.theme

import android.content.Context

import androidx.core.content.ContextCompat

import com.norranex.forms.R

class GcThemeProvider {

    fun getTheme(context: Context, settings: GcSettings): GcTheme {
        val schema = when (settings.colorSchema) {
            ColorSchema.LIGHT -> GcThemeProviderKt.getLightTheme()
            ColorSchema.NIGHT -> GcThemeProviderKt.getNightTheme()
        }
        val textSizeRes = GcThemeProviderKt.getTextSizeDimensionId(settings.textSize)
        // Only TILE separation uses the rounded button backgrounds; line and no separator share
        // the plain ones, each split by schema.
        val expandableButtonBg = if (settings.fieldSeparation == FieldSeparation.TILE) {
            when (settings.colorSchema) {
                ColorSchema.LIGHT -> R.drawable.bg_round_expandable_button_light
                ColorSchema.NIGHT -> R.drawable.bg_round_expandable_button_night
            }
        } else {
            when (settings.colorSchema) {
                ColorSchema.LIGHT -> R.drawable.bg_expandable_button_light
                ColorSchema.NIGHT -> R.drawable.bg_expandable_button_night
            }
        }
        // Top labels get the plain content drawable, and left labels get the filled one; for
        // example, NIGHT with LEFT_LABELED gives gc_content_drawable_night_filled.
        val contentDrawable = if (LabelPosition.TOP_LABELED == settings.labelPosition) {
            when (settings.colorSchema) {
                ColorSchema.LIGHT -> R.drawable.gc_content_drawable_light
                ColorSchema.NIGHT -> R.drawable.gc_content_drawable_night
            }
        } else {
            when (settings.colorSchema) {
                ColorSchema.LIGHT -> R.drawable.gc_content_drawable_light_filled
                ColorSchema.NIGHT -> R.drawable.gc_content_drawable_night_filled
            }
        }

        // Arguments are positional, so their order must match GcTheme's constructor; getDimension
        // returns pixels, and the instruction color is the same for both schemas.
        return GcTheme(
            ContextCompat.getColor(context, schema.primaryTextColorId),
            ContextCompat.getColor(context, schema.errorTextColorId),
            ContextCompat.getColor(context, schema.labelTextColorId),
            ContextCompat.getColor(context, schema.iconColor),
            ContextCompat.getColor(context, schema.primaryBackgroundColorId),
            ContextCompat.getColor(context, schema.secondaryBackgroundColorId),
            context.resources.getDimension(textSizeRes),
            contentDrawable,
            ContextCompat.getColor(context, schema.dividerColor),
            settings.labelPosition == LabelPosition.TOP_LABELED,
            expandableButtonBg,
            ContextCompat.getColor(context, R.color.group_control_instruction)
        )
    }
}
