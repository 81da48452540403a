/*
 * Holds the integer resource ids for two layouts, chip_view and detailed_chip_view.
 */
package com.solrafen.norranex.chips;

public abstract class R$layout {
    public static final int chip_view = 2131492944;
    public static final int detailed_chip_view = 2131492981;
}
