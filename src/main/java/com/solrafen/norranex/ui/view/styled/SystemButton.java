package com.solrafen.norranex.ui.view.styled;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The button the app draws for its own actions inside the form views (toolbars, scanners, lists),
 * as opposed to the buttons a form configures.
 */
public class SystemButton extends AppCompatButton {

    public SystemButton(Context context) {
        super(context);
    }

    public SystemButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SystemButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
