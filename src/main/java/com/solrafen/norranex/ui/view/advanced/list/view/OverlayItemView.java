/*
 * Row container that adds a custom highlight drawable state and can move its checkbox child to
 * either side. setHighlight stores the flag and refreshes the drawable state.
 * onCreateDrawableState then merges the highlight attribute while the flag is set, so state-list
 * drawables in the row can react to it. setCheckboxPosition finds the checkbox by id and rewrites
 * its alignment rules.
 */
package com.solrafen.norranex.ui.view.advanced.list.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norranex.forms.R;

public class OverlayItemView extends RelativeLayout {

    /**
     * Holds the one extra state attribute merged into the drawable state while the row is
     * highlighted.
     */
    private static final int[] STATE_HIGHLIGHT = {R.attr.state_highlight};
    private boolean isHighlight = false;

    private View checkbox;

    public OverlayItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] drawableState = super.onCreateDrawableState(
                extraSpace + 1);
        if (isHighlight) {
            mergeDrawableStates(drawableState, STATE_HIGHLIGHT);
        }
        return drawableState;
    }

    public void setCheckboxPosition(int checkboxPosition) {
        // The lookup result is cached; if no checkbox is found, the lookup is tried again on the
        // next call.
        if (checkbox == null) {
            checkbox = findViewById(R.id.checkbox);
        }

        if (checkbox == null) {
            return;
        }

        // Only the value 1 puts the checkbox on the right; any other value, such as 0 or 2, puts
        // it on the left.
        boolean isRight = checkboxPosition == 1;
        ViewGroup.LayoutParams layoutParams = checkbox.getLayoutParams();
        if (layoutParams != null && layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutParams;
            // RelativeLayout keeps earlier rules, so both edges are cleared first. Otherwise a
            // switch from left to right would pin the checkbox to both sides.
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            lp.addRule(!isRight ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
            // The start/end rules are reset and set the same way, so they agree with the
            // left/right rules.
            lp.addRule(RelativeLayout.ALIGN_PARENT_START, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
            lp.addRule(!isRight ? RelativeLayout.ALIGN_PARENT_START : RelativeLayout.ALIGN_PARENT_END);
            // Setting the params again makes the view pick up the changed rules on the next
            // layout.
            this.checkbox.setLayoutParams(layoutParams);
        }
    }

    public void setHighlight(boolean isHighlight) {
        this.isHighlight = isHighlight;
        refreshDrawableState();
    }

}
