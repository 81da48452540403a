/*
 * Holds seven constant view ids, each with a distinct value, so each of these names resolves to
 * exactly one view id.
 */
package com.solrafen.norranex.chips;

public abstract class R$id {
    public static final int avatar_icon = 2131296379;
    public static final int content = 2131296522;
    public static final int delete_button = 2131296580;
    public static final int icon = 2131296772;
    public static final int info = 2131296798;
    public static final int label = 2131296834;
    public static final int name = 2131296979;
}
