/*
 * Opens DrawActivity for the current image and brush settings of the input view, and starts it for
 * a result. execute first registers an SBundle with ActivityResultBus, carrying the control id and
 * the "drawPhotoOption" result type, and uses the returned code as the request code. The three
 * setters only change flags that getIntentDraw reads, so they must be called before execute to
 * affect the next launch.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solrafen.norranex.application.activityresultbus.ActivityResultBus;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.values.SFileValueBase;
import com.solrafen.norranex.ui.activities.DrawActivity;
import com.solrafen.norranex.ui.view.ImageInputContract;
import com.solrafen.norranex.ui.view.SBundle;
import com.solrafen.norranex.utils.Utils;

public class DrawListener implements TitledExecutor {
    private final Context context;
    private final ImageInputContract inputView;
    private Control control;
    /**
     * When true, the input view's width and height are sent along with the flag; when false, none
     * of these three extras is added.
     */
    private boolean needKeepAspectRatio = false;
    private boolean transparent;
    private boolean dontKeepBackgroundImage = false;

    public DrawListener(Context context, Control control, ImageInputContract inputView) {
        this.context = context;
        this.control = control;
        this.inputView = inputView;
    }

    /**
     * "image_uri" is left out when the input view is empty, so the drawing screen gets no path.
     * Brush size, brush color, the sharing flag and the two background flags are always added.
     */
    private Intent getIntentDraw() {
        Intent intent = new Intent(context, DrawActivity.class);

        SFileValueBase imageValue = inputView.getValue();
        if (!inputView.isEmpty()) {
            intent.putExtra("image_uri", imageValue.getPath());
        }
        if (needKeepAspectRatio) {
            intent.putExtra("src_width", inputView.getWidth());
            intent.putExtra("src_height", inputView.getHeight());
            intent.putExtra("needKeepAspectRatio", true);
        }
        intent.putExtra("stroke_width", inputView.getBrushSize());
        intent.putExtra("brush_color", inputView.getBrushColor());
        intent.putExtra("is_share_enabled", control.isSharingEnabled());
        intent.putExtra("transparent_drawing", transparent);
        intent.putExtra("dont_keep_background_image", dontKeepBackgroundImage);
        return intent;
    }

    public void setKeepAspectRatio(boolean keepAspectRatio) {
        this.needKeepAspectRatio = keepAspectRatio;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public void dontKeepBackgroundImage(boolean dontKeepBackgroundImage) {
        this.dontKeepBackgroundImage = dontKeepBackgroundImage;
    }

    @Override
    public void execute() {
        // The bundle is built first because generateRequestCode needs it to produce the request
        // code.
        SBundle bundle = new SBundle(control.getControlId());
        bundle.getBundle().putString("activityResultType", "drawPhotoOption");

        int requestId = ActivityResultBus.getInstance().generateRequestCode(bundle);
        // The cast on the next line requires context to be an Activity; any other Context throws
        // ClassCastException.
        Intent intent = getIntentDraw();
        ((Activity) context).startActivityForResult(intent, requestId);
    }

    @Override
    public String getTitle() {
        // The localized "drawPhotoOption" string is used, with "Draw" when no translation is
        // found.
        return Utils.getLocalString("drawPhotoOption", "Draw");
    }
}
