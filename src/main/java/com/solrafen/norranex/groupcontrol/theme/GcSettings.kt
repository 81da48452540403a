/*
 * Bundles the five group control display choices that getGroupControlSettings reads from
 * preferences.
 */
package com.solrafen.norranex.groupcontrol.theme

data class GcSettings(
    val labelPosition: LabelPosition,
    val textSize: TextSize,
    val fieldSeparation: FieldSeparation,
    val colorSchema: ColorSchema,
    val highlightStyleField: HighlightStyleField
) {

    companion object
}
