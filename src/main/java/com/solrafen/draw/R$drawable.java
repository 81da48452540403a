/*
 * Integer handles for drawable resources, turned into images through calls such as
 * ContextCompat.getDrawable or ImageView.setImageResource.
 */
package com.solrafen.draw;

public abstract class R$drawable {
    public static final int ic_arrow = 2131230957;
    public static final int ic_arrow2 = 2131230958;
    public static final int ic_delete = 2131230992;
    public static final int ic_elipse = 2131230999;
    public static final int ic_gesture = 2131231012;
    public static final int ic_line = 2131231033;
    public static final int ic_palette = 2131231059;
    public static final int ic_palette_outline = 2131231060;
    public static final int ic_pan_tool_black_24dp = 2131231061;
    public static final int ic_rect = 2131231083;
    public static final int ic_text = 2131231108;
    /**
     * selection lacks the ic_ prefix but still follows the ascending order of names and values.
     */
    public static final int selection = 2131231222;
}
