/*
 * Integer handles for size values, resolved through Resources calls such as getDimensionPixelSize.
 */
package com.solrafen.draw;

public abstract class R$dimen {
    public static final int delete_button_size = 2131165325;
    public static final int icon_margin = 2131165420;
    public static final int icon_size = 2131165421;
    public static final int sign_view_border_size = 2131165732;
}
