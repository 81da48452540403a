package com.solrafen.norranex.audio;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import timber.log.Timber;

/**
 * One playback of one audio source. It prepares asynchronously and starts as soon as it can; once
 * stopped (or finished with an error) it is spent and a new session is needed.
 */
public class PlaybackSession {

    /**
     * State changes, on the main thread.
     */
    public interface Listener {
        void onStarted(PlaybackSession session);

        void onPaused(PlaybackSession session);

        /**
         * The session ended: stopped, played to the end, or failed.
         */
        void onStopped(PlaybackSession session);
    }

    private final String path;
    private final Listener listener;
    private MediaPlayer player;
    private boolean prepared;
    private boolean playWhenPrepared = true;

    PlaybackSession(String path, Listener listener) {
        this.path = path;
        this.listener = listener;
    }

    void open() {
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build());
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (playWhenPrepared) {
                start();
            }
        });
        player.setOnCompletionListener(mp -> stop());
        player.setOnErrorListener((mp, what, extra) -> {
            Timber.e("Audio playback error %d/%d for %s", what, extra, path);
            stop();
            return true;
        });
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            Timber.e(e, "Audio source %s", path);
            stop();
        }
    }

    public void start() {
        playWhenPrepared = true;
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
            if (listener != null) {
                listener.onStarted(this);
            }
        }
    }

    public void pause() {
        playWhenPrepared = false;
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
            if (listener != null) {
                listener.onPaused(this);
            }
        }
    }

    /**
     * Releases the player. Calling it again does nothing.
     */
    public void stop() {
        if (player == null) {
            return;
        }
        MediaPlayer released = player;
        player = null;
        prepared = false;
        released.release();
        AudioController.onSessionStopped(this);
        if (listener != null) {
            listener.onStopped(this);
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public boolean isStopped() {
        return player == null;
    }

    /**
     * In milliseconds; 0 until the source is prepared.
     */
    public int getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    public void seekTo(int positionMs) {
        if (player != null && prepared) {
            player.seekTo(positionMs);
        }
    }
}
