/*
 * Scans the row form's controls once, in the constructor, to choose the text control ids and the
 * icon control id. Each createPresenter call then builds a MultilineItemView and a
 * MultilineItemPresenter from those same lists and the same colors, typeface and background.
 */
package com.solrafen.norranex.ui.view.MultilineEntry.factories;

import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.view.ViewGroup;

import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.DrawingInput;
import com.solrafen.norranex.config.controls.FormInput;
import com.solrafen.norranex.config.controls.MultiplePhotoInput;
import com.solrafen.norranex.config.controls.PhotoInput;
import com.solrafen.norranex.config.controls.VideoInput;
import com.solrafen.norranex.ui.view.MultilineEntry.itemviews.MultilineItemView;
import com.solrafen.norranex.ui.view.MultilineEntry.presenters.ItemPresenter;
import com.solrafen.norranex.ui.view.MultilineEntry.presenters.MultilineItemPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a multiline entry: the first MAX_TEXT_LINES inputs of the row form that are not
 * pictures give a one-line text each; the first picture input (photo, drawing, video, photo set)
 * gives the icon.
 */
public class MultilineItemFactory implements ItemFactory {

    private static final int MAX_TEXT_LINES = 3;

    private final List<String> textControlsIds = new ArrayList<>();
    /**
     * Holds one entry per chosen text control, always 1 here, given to the row view alongside
     * textControlsIds.
     */
    private final List<Integer> countLinesInText = new ArrayList<>();
    private String imageControlId;
    private final int foregroundColor;
    private final Typeface typeface;
    private final StateListDrawable backgroundDrawable;
    private final int iconColor;

    public MultilineItemFactory(List<? extends Control> controls, int foregroundColor, Typeface typeface,
                                StateListDrawable backgroundDrawable, int iconColor) {
        this.foregroundColor = foregroundColor;
        this.typeface = typeface;
        this.backgroundDrawable = backgroundDrawable;
        this.iconColor = iconColor;
        if (controls != null) {
            for (Control control : controls) {
                // The picture test runs before the FormInput test, so a picture input never
                // becomes a text line. After the first picture, later ones are skipped.
                if (control instanceof PhotoInput || control instanceof DrawingInput
                        || control instanceof VideoInput || control instanceof MultiplePhotoInput) {
                    if (imageControlId == null) {
                        imageControlId = control.getControlId();
                    }
                } else if (control instanceof FormInput && textControlsIds.size() < MAX_TEXT_LINES) {
                    textControlsIds.add(control.getControlId());
                    countLinesInText.add(1);
                }
            }
        }
    }

    @Override
    public ItemPresenter createPresenter(ViewGroup parent) {
        MultilineItemView itemView = new MultilineItemView(parent, countLinesInText, foregroundColor, typeface,
                backgroundDrawable, iconColor);
        return new MultilineItemPresenter(itemView, textControlsIds, imageControlId);
    }
}
