package com.solrafen.norranex.ui.view;

/**
 * One layout rule of a control, as the form configuration gives it (parsed with Gson): the
 * control's edge or size of the given type equals the bound property of the binder control
 * ("parent" for the container, null for a fixed value) times the multiplier, plus the constant.
 */
public class Constraint {

    public enum ConstraintType {
        LEFT, RIGHT, TOP, BOTTOM, WIDTH, HEIGHT
    }

    public enum BindedProperty {
        LEFT, RIGHT, TOP, BOTTOM, WIDTH, HEIGHT
    }

    private ConstraintType type;
    private String binder;
    private BindedProperty bindedProperty;
    private double constant;
    private double multiplier = 1.0;

    /**
     * For Gson.
     */
    private Constraint() {
    }

    public Constraint(ConstraintType type, String binder, BindedProperty bindedProperty, double constant,
                      double multiplier) {
        this.type = type;
        this.binder = binder;
        this.bindedProperty = bindedProperty;
        this.constant = constant;
        this.multiplier = multiplier;
    }
}
