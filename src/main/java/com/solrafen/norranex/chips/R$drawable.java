/*
 * Holds the integer resource id for the drawable ic_person_white_24dp.
 */
package com.solrafen.norranex.chips;

public abstract class R$drawable {
    public static final int ic_person_white_24dp = 2131231064;
}
