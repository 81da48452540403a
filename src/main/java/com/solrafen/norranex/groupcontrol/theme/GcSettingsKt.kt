/*
 * Builds a GcSettings from the private "group_control_settings" preferences, looking up each key
 * through a string resource and decoding the stored code with each enum's findByValue, so an
 * unknown stored code throws.
 */
@file:JvmName("GcSettingsKt")

package com.solrafen.norranex.groupcontrol.theme

import android.content.Context

import com.norranex.forms.R

fun Context.getGroupControlSettings(): GcSettings {
    val sharedPreferences = getSharedPreferences("group_control_settings", Context.MODE_PRIVATE)

    // Each missing key takes the default code given beside it: top labels, light schema, medium
    // text, no separator.
    return GcSettings(
        labelPosition = LabelPosition.findByValue(
            sharedPreferences.getString(
                this.getString(R.string.key_settings_label_position),
                LabelPosition.TOP_LABELED.value
            )!!
        ),
        colorSchema = ColorSchema.findByValue(
            sharedPreferences.getString(
                this.getString(R.string.key_settings_color_schema),
                ColorSchema.LIGHT.value
            )!!
        ),
        textSize = TextSize.findByValue(
            sharedPreferences.getString(
                this.getString(R.string.key_settings_text_size),
                TextSize.MEDIUM.value
            )!!
        ),
        fieldSeparation = FieldSeparation.findByValue(
            sharedPreferences.getString(
                this.getString(R.string.key_settings_field_separation),
                FieldSeparation.NO_SEPARATOR.value
            )!!
        ),
        // "0" = shadow, "1" = border, "2" = increased font
        highlightStyleField = sharedPreferences.getStringSet(
            this.getString(R.string.key_settings_highlight_style),
            setOf("0", "1", "2")
        )?.let {
            // A missing key uses the all-three default, so every flag is true; a stored empty set
            // gives all false, and {"0","2"} gives shadow and increased font without border.
            HighlightStyleField(it.contains("0"), it.contains("1"), it.contains("2"))
        } ?: HighlightStyleField()
    )
}
