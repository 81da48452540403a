/*
 * Records audio for a file chosen by the caller. The screen is one layout built in code, with a
 * time label and a single toggle button. A non-null recorder means a take is in progress, and the
 * button, the back key and onDestroy all branch on it. stopRecording is the shared cleanup.
 * finishRecording keeps or deletes the file according to its result, while back and onDestroy
 * always discard.
 */
package com.solrafen.norranex.soundrecorder;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.solrafen.norranex.utils.Utils;

import java.io.File;
import java.util.Locale;

import timber.log.Timber;

/**
 * Records from the microphone into the file given as the intent data (AAC in MPEG-4). Stop, or
 * reaching the maximum duration, returns RESULT_OK with that file URI; leaving before deletes the
 * partial file and returns RESULT_CANCELED.
 */
public class SoundRecorderActivity extends AppCompatActivity {

    /**
     * Non-null only between a successful start and stopRecording.
     */
    private MediaRecorder recorder;
    private File output;
    private TextView timeView;
    private Button button;
    /**
     * Uses elapsedRealtime, so the shown time is unaffected by wall-clock changes.
     */
    private long startedAt;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Whole seconds as mm:ss. For example, 125000 ms gives 125 s, shown as "02:05".
            long seconds = (SystemClock.elapsedRealtime() - startedAt) / 1000;
            timeView.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            // Ticks every 500 ms, so the label lags by at most half a second.
            handler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        // Without a usable path, output stays null and nothing is recorded. onDestroy then skips
        // the delete, because recorder is null.
        if (data == null || data.getPath() == null) {
            finish();
            return;
        }
        output = new File(data.getPath());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        timeView = new TextView(this);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);
        timeView.setTextColor(Color.DKGRAY);
        timeView.setText("00:00");
        button = new Button(this);
        button.setText(Utils.getLocalString("recordButton", "Record"));
        button.setOnClickListener(v -> {
            if (recorder == null) {
                startRecording();
            } else {
                finishRecording();
            }
        });
        layout.addView(timeView);
        layout.addView(button);
        setContentView(layout);
    }

    private void startRecording() {
        Intent intent = getIntent();
        // Any quality other than QUALITY_HIGH records at low quality.
        boolean high = intent.getIntExtra(SoundRecorderIntentBuilder.EXTRA_QUALITY,
                SoundRecorderIntentBuilder.QUALITY_LOW) == SoundRecorderIntentBuilder.QUALITY_HIGH;
        // In seconds. The default of 0 means no limit.
        int maxDuration = intent.getIntExtra(SoundRecorderIntentBuilder.EXTRA_MAX_DURATION, 0);
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // High quality is 44.1 kHz at 128 kbps and low is 16 kHz at 32 kbps, both mono.
            recorder.setAudioSamplingRate(high ? 44100 : 16000);
            recorder.setAudioEncodingBitRate(high ? 128000 : 32000);
            recorder.setAudioChannels(1);
            if (maxDuration > 0) {
                // MediaRecorder takes milliseconds, so 30 s becomes 30000.
                recorder.setMaxDuration(maxDuration * 1000);
            }
            // Hitting the limit ends the take exactly like pressing Stop.
            recorder.setOnInfoListener((mr, what, extra) -> {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    finishRecording();
                }
            });
            recorder.setOutputFile(output.getAbsolutePath());
            // The setters above follow MediaRecorder's required order: source, then format, then
            // encoder and the other settings, then the output file before prepare.
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Timber.e(e, "Start recording");
            // The failed recorder is released and the field cleared, so the next press tries a
            // fresh start.
            recorder.release();
            recorder = null;
            Toast.makeText(this, Utils.getLocalString("error", "Error"), Toast.LENGTH_LONG).show();
            return;
        }
        // The screen stays on while recording, so the device does not sleep mid-take.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        button.setText(Utils.getLocalString("stopButton", "Stop"));
        // Timing starts only after start succeeded.
        startedAt = SystemClock.elapsedRealtime();
        handler.post(ticker);
    }

    /**
     * Returns true when a recording was stopped and kept.
     */
    private boolean stopRecording() {
        // The ticker and screen flag are cleared even when nothing is recording.
        handler.removeCallbacks(ticker);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (recorder == null) {
            return false;
        }
        boolean kept = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopping right after the start leaves no valid file.
            Timber.e(e, "Stop recording");
            kept = false;
        }
        // Released whether or not stop succeeded.
        recorder.release();
        recorder = null;
        return kept;
    }

    private void finishRecording() {
        if (stopRecording()) {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(output)));
        } else {
            // Removes a file that stop reported as invalid.
            output.delete();
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back discards even a complete recording.
        stopRecording();
        output.delete();
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Only a take still in progress is discarded here. After finishRecording the recorder is
        // null, so a kept file survives.
        if (recorder != null) {
            stopRecording();
            output.delete();
        }
        super.onDestroy();
    }
}
