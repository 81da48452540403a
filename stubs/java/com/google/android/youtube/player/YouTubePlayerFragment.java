/*
 * Plain stand-in for the YouTube Android Player API, which was never published to a registry. The player
 * service is not on this machine, so every initialisation reports SERVICE_MISSING to its listener.
 */
package com.google.android.youtube.player;

import android.app.Fragment;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
    }
}
