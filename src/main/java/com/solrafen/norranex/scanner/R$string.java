/*
 * Exposes one int constant under the name msg_bulk_mode_scanned.
 */
package com.solrafen.norranex.scanner;

public abstract class R$string {
    public static final int msg_bulk_mode_scanned = 2131821092;
}
