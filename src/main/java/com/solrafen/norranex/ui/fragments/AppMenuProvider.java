package com.solrafen.norranex.ui.fragments;

import com.solrafen.norranex.ui.CustomMenuItem;

import java.util.List;

/**
 * The screen that hosts a form and shows the form's custom items in its options menu.
 */
public interface AppMenuProvider {
    void addCustomMenuItem(CustomMenuItem customMenuItem);

    void addCustomMenuItems(List<? extends CustomMenuItem> customMenuItems);

    void clearAllCustomMenuItems();
}
