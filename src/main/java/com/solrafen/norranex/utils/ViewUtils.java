/*
 * View helpers for visibility, dp-to-pixel conversion, moving views within their parent,
 * localizing text through reflection, saving a view screenshot, nested touch scrolling and
 * blending colors. The methods are independent static calls except that removeView and replaceView
 * share getParent, and localizeView draws its text from Utils.getLocalString.
 */
package com.solrafen.norranex.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import com.solrafen.norranex.storage.InternalStorageProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;

import timber.log.Timber;

public abstract class ViewUtils {
    public static boolean isVisible(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    public static void clearStateListAnimator(Button button) {
        button.setStateListAnimator(null);
    }

    /**
     * Hidden views are set to GONE, so they also give up their layout space.
     */
    public static void setVisible(View v, boolean visible) {
        v.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Converts dp to px.
     *
     * @param context Context for resources.
     * @param dp      Size in dp.
     * @return Size in px.
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics));
    }

    public static void removeView(View view) {
        ViewGroup parent = getParent(view);
        if (parent != null) {
            parent.removeView(view);
        }
    }

    /**
     * A view without a parent gives null, which removeView and replaceView check before use.
     */
    public static ViewGroup getParent(View view) {
        return (ViewGroup) view.getParent();
    }

    public static boolean isInUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Any view type with a public setText(CharSequence) accepts the text; a missing method or a
     * missing view makes reflection fail, which is only logged, and the found view, possibly null,
     * is still returned.
     */
    public static View localizeView(View parent, int viewId, String localizationId) {
        View view = parent.findViewById(viewId);
        try {
            Method setText = view.getClass().getMethod("setText", CharSequence.class);
            setText.invoke(view, Utils.getLocalString(localizationId));
        } catch (Exception e) {
            Timber.e(e);
        }

        return view;
    }

    /**
     * Index and layout params are read before removal so newView takes oldView's exact slot;
     * newView is detached from any current parent first because addView rejects a child that
     * already has one.
     */
    public static void replaceView(View oldView, View newView) {
        final ViewGroup parent = getParent(oldView);
        if (parent == null) {
            return;
        }
        final int index = parent.indexOfChild(oldView);
        final ViewGroup.LayoutParams layoutParams = oldView.getLayoutParams();
        removeView(oldView);
        removeView(newView);
        parent.addView(newView, index, layoutParams);
    }

    public static int getScreenHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point.y;
    }

    public static void setBackgroundDrawable(View view, Drawable background) {
        view.setBackground(background);
    }

    /**
     * Renders the view's drawing cache as PNG into the screenshot file. A null file returns null;
     * a write failure is logged and the file is still returned. The cache is always disabled again
     * in finally.
     */
    public static File makeScreenShot(View view) {
        File screenShotFile = ViewUtils.getScreenShotFile();
        if (screenShotFile == null) {
            Timber.e("Screen shot path is nullable");
            return null;
        }
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();
        try (OutputStream outputStream = new FileOutputStream(screenShotFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
            outputStream.flush();
        } catch (IOException e) {
            Timber.e(e, "On screnshot save");
        } finally {
            view.setDrawingCacheEnabled(false);
        }
        return screenShotFile;
    }

    public static File getScreenShotFile() {
        //TODO replace by GUID and interface for cleaning resources.
        return InternalStorageProvider.getInstance().getAppStorage().downloads().newFile("screenshot.png");
    }

    /**
     * Resolves the theme's selectableItemBackground attribute to its resource id.
     */
    public static int getSelectableBackgroundResId(Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * On down and move the parent is told not to intercept, so the inner view keeps the scroll
     * gesture; up and cancel hand interception back. Other actions leave the request unchanged.
     */
    public static void processInnerScroll(View view, MotionEvent event) {
        final ViewParent p = view.getParent();
        if (p == null) {
            return;
        }

        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                p.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                p.requestDisallowInterceptTouchEvent(false);
        }
    }

    /**
     * Blends per channel, weighting color by alpha and foreground by 1 - alpha: red (255,0,0) over
     * white at alpha 0.25 gives (255,191,191). Channels are clamped to 0..255 for alpha outside
     * 0..1, and the result is always fully opaque.
     */
    public static int adjustAlpha(int color, int foreground, float alpha) {
        int red = (int) (Color.red(foreground) * (1.0f - alpha) + Color.red(color) * alpha);
        int green = (int) (Color.green(foreground) * (1.0f - alpha) + Color.green(color) * alpha);
        int blue = (int) (Color.blue(foreground) * (1.0f - alpha) + Color.blue(color) * alpha);
        red = red < 0 ? 0 : red;
        green = green < 0 ? 0 : green;
        blue = blue < 0 ? 0 : blue;
        red = Math.min(255, red);
        green = Math.min(255, green);
        blue = Math.min(255, blue);

        return Color.rgb(red, green, blue);
    }
}
