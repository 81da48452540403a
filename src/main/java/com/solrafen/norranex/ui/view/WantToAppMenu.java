package com.solrafen.norranex.ui.view;

import com.solrafen.norranex.ui.CustomMenuItem;

import java.util.List;

/**
 * A view that puts its own items in the app's options menu while its page is shown.
 */
public interface WantToAppMenu {

    List<CustomMenuItem> getCustomMenuItem();
}
