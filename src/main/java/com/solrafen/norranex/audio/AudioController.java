package com.solrafen.norranex.audio;

import android.content.Context;

/**
 * Plays one audio at a time for the whole app: starting a playback stops the one before.
 */
public final class AudioController {

    private static AudioController instance;

    private PlaybackSession currentPlaying;

    private AudioController() {
    }

    /**
     * The context is not kept; it only marks the call as made from an app component.
     */
    public static synchronized AudioController getInstance(Context context) {
        if (instance == null) {
            instance = new AudioController();
        }
        return instance;
    }

    /**
     * Starts playing the source (a local path or a URL), stopping whatever played before.
     */
    public PlaybackSession play(String path, PlaybackSession.Listener listener) {
        if (currentPlaying != null) {
            currentPlaying.stop();
        }
        PlaybackSession session = new PlaybackSession(path, listener);
        currentPlaying = session;
        session.open();
        return session;
    }

    /**
     * The session playing or paused now, or null.
     */
    public PlaybackSession getCurrentPlaying() {
        return currentPlaying;
    }

    static synchronized void onSessionStopped(PlaybackSession session) {
        if (instance != null && instance.currentPlaying == session) {
            instance.currentPlaying = null;
        }
    }
}
