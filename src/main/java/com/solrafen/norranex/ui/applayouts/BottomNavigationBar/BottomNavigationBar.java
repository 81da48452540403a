/*
 * Abstract FrameLayout base type; OffsetBehavior detects its subclasses by type to reserve space
 * at the bottom.
 */
package com.solrafen.norranex.ui.applayouts.BottomNavigationBar;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BottomNavigationBar extends FrameLayout {

    protected BottomNavigationBar(Context context) {
        super(context);
    }
}
