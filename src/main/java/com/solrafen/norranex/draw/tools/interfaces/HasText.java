package com.solrafen.norranex.draw.tools.interfaces;

public interface HasText {

    /**
     * Size in sp, converted to pixels when drawn.
     */
    void setTextSize(int size);

    void setText(String text);
}
