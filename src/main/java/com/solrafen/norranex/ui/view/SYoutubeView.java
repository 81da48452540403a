/*
 * Embeds a YouTube player fragment for a video control and plays the video whose ID is the
 * control's text value. The constructor inflates the layout and places a player fragment in the
 * child fragment manager, but only when a visible "mainFragment" exists. setValue then initializes
 * that fragment, and onInitializationSuccess cues the video. Going fullscreen starts an external
 * watch activity for result, with a request code tied to this control, and onActivityResult takes
 * the player back out of fullscreen when that result returns.
 */
package com.solrafen.norranex.ui.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.norranex.forms.R;
import com.solrafen.norranex.application.activityresultbus.ActivityResultBus;
import com.solrafen.norranex.config.controls.VideoButton;
import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.utils.ViewUtils;

import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

public class SYoutubeView extends FrameLayout implements YouTubePlayer.OnInitializedListener, SView,
        WaitActivityResult {

    /**
     * Null when no visible main fragment existed at construction; setValue then does nothing.
     */
    private CustomYouTubePlayerFragment fragment;
    private String controlId;
    private STextValue sValue;
    /**
     * Keeps one fullscreen switch from starting the external activity twice.
     */
    private boolean fullScreen = false;
    /**
     * Stored only after a first, non-restored initialization.
     */
    private YouTubePlayer player;

    public SYoutubeView(Context context, VideoButton control) {
        super(context);
        controlId = control.getControlId();
        // The context is cast to RxPermissionDispatcherActivity, so the view works only inside
        // such an activity.
        RxPermissionDispatcherActivity activity = (RxPermissionDispatcherActivity) getContext();
        activity.getLayoutInflater().inflate(R.layout.youtube_layer, this, true);
        Fragment fr = activity.getFragmentManager().findFragmentByTag("mainFragment");
        if (fr != null && fr.isVisible()) {
            FragmentManager childFragmentManager = fr.getChildFragmentManager();
            fragment = CustomYouTubePlayerFragment.newInstance();
            // Tagged with the control ID, so each video control gets its own fragment in the
            // container.
            childFragmentManager.beginTransaction().replace(R.id.youtube_container, fragment, controlId).commit();
        }
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public STextValue getValue() {
        return sValue;
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public boolean onActivityResult(SBundle bundle) {
        // Matches results by control ID, the same ID placed in the SBundle when fullscreen
        // started.
        if (getControlId().equals(bundle.getControlId())) {
            if (player != null) {
                player.setFullscreen(false);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult error) {
        Toast.makeText(getContext(), "error", Toast.LENGTH_SHORT).show();
        // Recoverable errors show the player library's dialog with request code 1; any other error
        // shows a long toast.
        if (error.isUserRecoverableError()) {
            error.getErrorDialog((Activity) getContext(), 1).show();
        } else {
            String errorMessage = String.format(
                    "There was an error initializing the YouTubePlayer (%1$s)", error.toString());
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player,
                                        boolean wasRestored) {
        // A restored player keeps its state and is not stored in the player field.
        if (!wasRestored) {
            player.setFullscreenControlFlags(8);
            player.setShowFullscreenButton(true);

            final String videoId = getValue().getTextValue();
            player.cueVideo(videoId);
            player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                @Override
                public void onFullscreen(boolean isFullscreen) {
                    // Only the first fullscreen event opens the external watch URL at the current
                    // position in whole seconds; for example 95500 ms gives #t=95. Any other event
                    // leaves fullscreen and resets the flag.
                    if (isFullscreen && !fullScreen) {
                        fullScreen = true;
                        Activity activity = (Activity) getContext();
                        Intent mainIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId + "#t=" + player.getCurrentTimeMillis() / 1000));
                        mainIntent.putExtra("finish_on_ended", true);
                        mainIntent.putExtra("force_fullscreen", true);
                        SBundle sBundle = new SBundle(getControlId());
                        // The request code is generated from the bundle so the result can be
                        // matched back to this control.
                        activity.startActivityForResult(mainIntent, ActivityResultBus.getInstance().generateRequestCode(sBundle));
                    } else {
                        player.setFullscreen(false);
                        fullScreen = false;
                    }
                }
            });
            this.player = player;
        }
    }


    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public void setSViewListener(SViewListener viewListener) {

    }

    @Override
    public void setValue(SValue value) {
        setValue((STextValue) value);
    }

    public void setValue(STextValue value) {
        // A null value or a missing fragment is ignored and leaves sValue as it was.
        if (value != null && fragment != null) {
            sValue = value;
            // Each call initializes the fragment again, using the developer key from resources.
            String currentApiKey = getContext().getString(R.string.youtubeDeveloperKey);
            fragment.initialize(currentApiKey, this);
        }
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    /**
     * Player fragment that turns off state saving for its direct child views.
     */
    public static class CustomYouTubePlayerFragment extends YouTubePlayerFragment {
        public static CustomYouTubePlayerFragment newInstance() {
            return new CustomYouTubePlayerFragment();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            View view = getView();
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View child = viewGroup.getChildAt(i);
                    child.setSaveFromParentEnabled(false);
                }
            }
        }
    }
}
