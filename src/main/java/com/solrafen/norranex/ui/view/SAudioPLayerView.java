/*
 * Builds a horizontal row holding a play button, a seek bar and a time label, and drives them from
 * one PlaybackSession at a time. togglePlayback pauses or resumes a live session, or asks
 * AudioController for a new one. The session's onStarted, onPaused and onStopped callbacks swap
 * the button icon and start or stop a main-thread updater. While playing, that updater refreshes
 * the seek bar and the time every 500 ms. Detaching from the window or setting a new value stops
 * the session, and onStopped drops it so the next tap starts playback afresh.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solrafen.norranex.audio.AudioController;
import com.solrafen.norranex.audio.PlaybackSession;
import com.solrafen.norranex.config.controls.AudioPlayer;
import com.solrafen.norranex.config.themes.ControlTheme;
import com.solrafen.norranex.config.values.SAudioValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.utils.ViewUtils;

import java.util.Locale;

/**
 * In-app player of one audio: play/pause, an optional seek bar and the elapsed time. It plays the
 * value's path, or the control's media URL when the value has none. Playback goes through the
 * AudioController, so starting it stops any other audio.
 */
public class SAudioPLayerView extends LinearLayout implements SView, PlaybackSession.Listener {

    private final ImageButton playButton;
    private final SeekBar seekBar;
    private final TextView timeView;
    /**
     * Bound to the main looper so that progressUpdater touches the views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Reposts itself only while the session plays; a pause or stop ends the loop after one
            // last refresh.
            if (session != null && session.isPlaying()) {
                handler.postDelayed(this, 500);
            }
        }
    };

    private String controlId;
    private String mediaUrl;
    private SAudioValue value;
    private SViewListener sViewListener = SViewListener.DUMMY;
    /**
     * Null when nothing has been played yet, or after onStopped for the current session.
     */
    private PlaybackSession session;

    public SAudioPLayerView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        playButton = new ImageButton(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setOnClickListener(v -> togglePlayback());
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags by the user seek; the setProgress call in updateProgress reports
                // fromUser as false, so refreshing does not seek back.
                if (fromUser && session != null) {
                    session.seekTo(progress);
                    updateProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // Zero width with weight 1 makes the seek bar take all the space between the button and
        // the time.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        timeView = new TextView(context);
        timeView.setText(formatTime(0));
        addView(timeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public static SAudioPLayerView createView(Context context, AudioPlayer audioPlayer) {
        SAudioPLayerView view = new SAudioPLayerView(context);
        view.setControlId(audioPlayer.getControlId());
        view.mediaUrl = audioPlayer.getMediaUrl();
        // GONE frees the seek bar's space, so the time sits right after the button.
        view.seekBar.setVisibility(audioPlayer.isShowSeekBar() ? VISIBLE : GONE);
        ControlTheme theme = audioPlayer.getColorTheme();
        if (theme != null) {
            view.setBackgroundColor(theme.getBackgroundColor());
            view.playButton.setBackgroundColor(theme.getBackgroundColor());
            view.playButton.setImageTintList(ColorStateList.valueOf(theme.getTintColor()));
            view.timeView.setTextColor(theme.getTextColor());
        }
        return view;
    }

    private String getPath() {
        // The value's path wins only if the value is non-empty and has a path; an empty value
        // falls back to mediaUrl, which may itself be null.
        if (value != null && !value.isEmpty() && !TextUtils.isEmpty(value.getPath())) {
            return value.getPath();
        }
        return mediaUrl;
    }

    private void togglePlayback() {
        // A stopped session is treated like no session, so the tap starts new playback.
        if (session != null && !session.isStopped()) {
            if (session.isPlaying()) {
                session.pause();
            } else {
                session.start();
            }
            return;
        }
        String path = getPath();
        // With neither a value path nor a media URL, the tap does nothing.
        if (!TextUtils.isEmpty(path)) {
            session = AudioController.getInstance(getContext()).play(path, this);
        }
    }

    private void updateProgress() {
        int position = session != null ? session.getCurrentPosition() : 0;
        int duration = session != null ? session.getDuration() : 0;
        // The max is set before the progress, so the new position is not clamped to the previous
        // duration.
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        timeView.setText(formatTime(position));
    }

    /**
     * m:ss, e.g. 83000 ms gives 1:23.
     */
    private static String formatTime(int millis) {
        int seconds = millis / 1000;
        // Minutes are not wrapped into hours: 605000 ms gives 10:05, and 3700000 ms gives 61:40.
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onStarted(PlaybackSession session) {
        playButton.setImageResource(android.R.drawable.ic_media_pause);
        // Removing first ensures that repeated onStarted calls never leave two updater loops
        // running.
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
    }

    @Override
    public void onPaused(PlaybackSession session) {
        playButton.setImageResource(android.R.drawable.ic_media_play);
        handler.removeCallbacks(progressUpdater);
        updateProgress();
    }

    @Override
    public void onStopped(PlaybackSession session) {
        playButton.setImageResource(android.R.drawable.ic_media_play);
        handler.removeCallbacks(progressUpdater);
        // Only the current session is dropped; a stop reported by an older session leaves a newer
        // one in place.
        if (this.session == session) {
            this.session = null;
        }
        seekBar.setProgress(0);
        timeView.setText(formatTime(0));
    }

    @Override
    protected void onDetachedFromWindow() {
        // A recycled or removed player stops its audio.
        if (session != null) {
            session.stop();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public SAudioValue getValue() {
        return value;
    }

    @Override
    public void setValue(SValue value) {
        setValue((SAudioValue) value);
    }

    /**
     * A new audio stops the one this view was playing.
     */
    public void setValue(SAudioValue value) {
        // The old audio is stopped before the value changes, so it never plays under the new
        // value.
        if (session != null) {
            session.stop();
        }
        // Null stays null, and getPath then uses mediaUrl.
        this.value = value != null ? value.clone(getControlId()) : null;
        if (sViewListener.wantReceive()) {
            sViewListener.onValueChanged(this.value);
        }
    }

    @Override
    public void setSViewListener(SViewListener viewListener) {
        // Null becomes DUMMY, so setValue can call the listener without a null check.
        sViewListener = viewListener != null ? viewListener : SViewListener.DUMMY;
    }

    @Override
    public void setViewEnabled(boolean isEnabled) {
        setEnabled(isEnabled);
        // Disabling the parent layout does not disable its children, so the button and the seek
        // bar are set too.
        playButton.setEnabled(isEnabled);
        seekBar.setEnabled(isEnabled);
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }
}
