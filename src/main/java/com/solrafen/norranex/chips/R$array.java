/*
 * Holds the integer resource id for the array resource letter_tile_colors.
 */
package com.solrafen.norranex.chips;

public abstract class R$array {
    public static final int letter_tile_colors = 2130903052;
}
