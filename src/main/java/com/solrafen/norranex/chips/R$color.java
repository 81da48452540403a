/*
 * Holds the integer resource id for the color resource colorAccent.
 */
package com.solrafen.norranex.chips;

public abstract class R$color {
    public static final int colorAccent = 2131099726;
}
