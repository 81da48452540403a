/*
 * Static entry points that forward to Glide's with and get methods. Each with result is cast to
 * GlideRequests so callers get that type directly.
 */
package com.solrafen.norranex.imageloader;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * This class gives configured version of {@link Glide#with(Context)} API
 */
public abstract class GlideApp {

    public static GlideRequests with(Context context) {
        // This succeeds only when the returned manager is a GlideRequests; any other
        // RequestManager makes the cast throw ClassCastException.
        return (GlideRequests) Glide.with(context);
    }

    public static GlideRequests with(View view) {
        return (GlideRequests) Glide.with(view);
    }

    public static GlideRequests with(Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    public static GlideRequests with(FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    /**
     * Returns Glide's own instance unchanged, with no cast.
     */
    public static Glide get(Context context) {
        return Glide.get(context);
    }

}
