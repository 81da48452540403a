/*
 * Plain stand-in for the YouTube Android Player API, which was never published to a registry: a player is
 * a device service that is not rebuilt here. Only the members the app calls.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }

    void setFullscreen(boolean fullscreen);

    void setFullscreenControlFlags(int flags);

    void setShowFullscreenButton(boolean show);

    void cueVideo(String videoId);

    void setOnFullscreenListener(OnFullscreenListener listener);

    int getCurrentTimeMillis();
}
