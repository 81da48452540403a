package com.solrafen.norranex.ui.fragments;

import com.solrafen.norranex.ui.CustomMenuItem;

import java.util.List;

/**
 * The screen that shows the form's options menu: views on the current page add their own items.
 */
public interface AppMenuProvider {

    void addCustomMenuItem(CustomMenuItem customMenuItem);

    void addCustomMenuItems(List<? extends CustomMenuItem> customMenuItems);

    void clearAllCustomMenuItems();
}
