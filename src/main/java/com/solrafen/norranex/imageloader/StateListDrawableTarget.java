package com.solrafen.norranex.imageloader;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.Arrays;

/**
 * Loads an image into one state of the StateListDrawable that is the view's background (e.g. the
 * checked and the unchecked image of a toggle). Several such targets share one view, so each keeps
 * its own request instead of the view tag that Glide's ViewTarget uses; the id tells them apart.
 */
public class StateListDrawableTarget extends ViewTarget<View, Drawable> {
    private final int[] state;
    private final int id;
    private Request request;

    public StateListDrawableTarget(View view, int[] state, int id) {
        super(view);
        this.state = state;
        this.id = id;
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        Drawable background = view.getBackground();
        if (background instanceof StateListDrawable) {
            ((StateListDrawable) background).addState(state, resource);
            // The new state drawable is picked only once the background re-reads the view state.
            background.setState(view.getDrawableState());
            view.invalidate();
        }
    }

    @Override
    public void setRequest(@Nullable Request request) {
        this.request = request;
    }

    @Nullable
    @Override
    public Request getRequest() {
        return request;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StateListDrawableTarget)) return false;
        StateListDrawableTarget that = (StateListDrawableTarget) o;
        return id == that.id && view == that.view && Arrays.equals(state, that.state);
    }

    @Override
    public int hashCode() {
        return 31 * System.identityHashCode(view) + id;
    }
}
