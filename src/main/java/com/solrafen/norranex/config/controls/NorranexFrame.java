package com.solrafen.norranex.config.controls;

import java.io.Serializable;

/**
 * Position and size of a control on its page, in the units of the config.
 * A negative width or height means the control takes what its content needs.
 */
public class NorranexFrame implements Serializable {
    private double top;
    private double left;
    private double width;
    private double height;

    public NorranexFrame(double top, double left, double width, double height) {
        this.top = top;
        this.left = left;
        this.width = width;
        this.height = height;
    }

    public double getTop() {
        return top;
    }

    public double getLeft() {
        return left;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
