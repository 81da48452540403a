package com.solrafen.norranex.ui.applayouts.BottomNavigationBar;

import android.widget.FrameLayout;

/**
 * OffsetBehavior finds the bottom bar among a child's dependencies by this type.
 */
public abstract class BottomNavigationBar extends FrameLayout {

    protected BottomNavigationBar() {
        super(null);
    }
}
