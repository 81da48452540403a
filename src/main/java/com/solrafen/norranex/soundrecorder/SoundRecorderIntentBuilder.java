package com.solrafen.norranex.soundrecorder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds the intent of the app's sound recorder. The recorder writes to the given file and
 * returns its file URI as the result data.
 */
public class SoundRecorderIntentBuilder {

    static final String EXTRA_MAX_DURATION = "max_duration";
    static final String EXTRA_QUALITY = "quality";

    /**
     * Quality values: the ordinals of RecordQuality.
     */
    public static final int QUALITY_LOW = 0;
    public static final int QUALITY_HIGH = 1;

    private final Context context;
    private int maxDuration;
    private int quality = QUALITY_LOW;
    private Uri file;

    public SoundRecorderIntentBuilder(Context context) {
        this.context = context;
    }

    /**
     * Longest recording in seconds; 0 or less for no limit.
     */
    public SoundRecorderIntentBuilder setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
        return this;
    }

    public SoundRecorderIntentBuilder setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    /**
     * The file:// URI the recording goes to.
     */
    public SoundRecorderIntentBuilder setFile(Uri file) {
        this.file = file;
        return this;
    }

    /**
     * Returns null when no file was given.
     */
    public Intent build() {
        if (file == null) {
            return null;
        }
        Intent intent = new Intent(context, SoundRecorderActivity.class);
        intent.setData(file);
        intent.putExtra(EXTRA_MAX_DURATION, maxDuration);
        intent.putExtra(EXTRA_QUALITY, quality);
        return intent;
    }
}
