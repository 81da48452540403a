/*
 * Holds the integer resource ids for two dimension resources, letter_tile_size and
 * tile_letter_font_size.
 */
package com.solrafen.norranex.chips;

public abstract class R$dimen {
    public static final int letter_tile_size = 2131165454;
    public static final int tile_letter_font_size = 2131165766;
}
