/*
 * Controller contract that adds child view controllers, expands, and reports its expanded state.
 */
package com.solrafen.norranex.groupcontrol.ui;

public interface SectionController extends BaseController {

    void addView(ViewController view);

    void expand();

    boolean isExpanded();
}
