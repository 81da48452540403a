package com.solrafen.norranex.ui;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu entry a view adds to the form's menu: a title and/or icon and the action run when it is
 * picked. An item with sub-items is shown as a submenu; then only the sub-items' actions run.
 */
public class CustomMenuItem {
    public String title;
    public Drawable icon;
    public Runnable action;
    public final List<CustomMenuItem> subMenu = new ArrayList<>();

    public CustomMenuItem() {
    }

    public CustomMenuItem(String title, Runnable action) {
        this.title = title;
        this.action = action;
    }
}
