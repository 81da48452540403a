/*
 * Stand-in for the one member of the old support library's ViewCompat that hellocharts-library 1.5.8 calls
 * (the charts are built against com.android.support, which this androidx build does not have).
 */
package android.support.v4.view;

import android.view.View;

public final class ViewCompat {

    private ViewCompat() {
    }

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
