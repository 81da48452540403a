/*
 * Creates an AnnotationView for a map control's annotation controls. create() sizes it to the box
 * from the origin to the farthest right and bottom frame edges, scaled to pixels. It gives the
 * view a callout drawable in the theme's list background colour, or white without a theme, with a
 * grey border. create() loops over the controls without a null check, so hasAnnotation() is the
 * guard for a control without them.
 */
package com.solrafen.norranex.ui.view.advanced.map;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import com.norranex.forms.R;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.controls.AdvancedMapControl;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.NorranexFrame;
import com.solrafen.norranex.ui.NorranexContext;
import com.solrafen.norranex.ui.view.SViewFactory;
import com.solrafen.norranex.utils.Utils;

/**
 * Builds the annotation of a map pin from the map control's annotation controls, as large as
 * their frames need, on a callout in the list background colour of the app theme.
 */
public class AnnotationViewFactory {

    private final Context context;
    private final AdvancedMapControl control;
    private final Config config;
    private final SViewFactory viewFactory;
    private final AnnotationView.Listener listener;

    public AnnotationViewFactory(Context context, AdvancedMapControl control, Config config, SViewFactory viewFactory, AnnotationView.Listener listener) {
        this.context = context;
        this.control = control;
        this.config = config;
        this.viewFactory = viewFactory;
        this.listener = listener;
    }

    /**
     * Whether the control has anything to show in an annotation.
     */
    public boolean hasAnnotation() {
        // A null list and an empty list both count as nothing to show.
        return control.getAnnotationControls() != null && !control.getAnnotationControls().isEmpty();
    }

    public AnnotationView create() {
        // A NorranexContext supplies the app's own scale; any other context falls back to the
        // display density.
        double scale = context instanceof NorranexContext
                ? ((NorranexContext) context).getNorranexResources().getScale()
                : context.getResources().getDisplayMetrics().density;
        double width = 0;
        double height = 0;
        for (Control annotationControl : control.getAnnotationControls()) {
            NorranexFrame frame = annotationControl.getFrame();
            // Controls without a frame add nothing to the size. Example: frames (left 10, top 5,
            // 100x20) and (left 0, top 30, 80x40) give width 110 and height 70 before scaling.
            if (frame != null) {
                width = Math.max(width, frame.getLeft() + frame.getWidth());
                height = Math.max(height, frame.getTop() + frame.getHeight());
            }
        }
        View view = LayoutInflater.from(context).inflate(R.layout.map_annotation, null, false);
        int backgroundColor = config.getAppTheme() != null ? config.getAppTheme().getListBackgroundColor() : Color.WHITE;
        // The last three values are the border width 1 dp, the corner radius 8 dp and the arrow
        // height 10 dp, each converted to pixels.
        MapAnnotationDrawable drawable = new MapAnnotationDrawable(backgroundColor, Color.GRAY,
                Utils.getPixelsFromDp(context, 1), Utils.getPixelsFromDp(context, 8), Utils.getPixelsFromDp(context, 10));
        AnnotationView annotationView = new AnnotationView(control.getAnnotationControls(), viewFactory, view, drawable,
                (int) (width * scale), (int) (height * scale));
        annotationView.setListener(listener);
        return annotationView;
    }
}
