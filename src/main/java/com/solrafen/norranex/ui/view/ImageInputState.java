/*
 * Serializable holder for brush size and brush color, kept in public fields.
 */
package com.solrafen.norranex.ui.view;

import java.io.Serializable;

/**
 *  State container for brush settings.
 */
public class ImageInputState implements Serializable {
    private static final long serialVersionUID = -2436137255665191863L;

    public float brushSize;
    public int brushColor;
}
