/*
 * Records audio for a control through an activity started for a result. onActivityResult saves the
 * recording and sets a non-empty SAudioValue with its path, while clear and clearAudio set an
 * empty one. Every value that is set is cloned to this control's id, switches the icon and goes to
 * the view listener. The user input listener is notified only for a saved recording or for
 * clearAudio. Taps go to the SButtonListener, which starts the recording.
 */
package com.solrafen.norranex.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.common.io.Files;
import com.norranex.forms.R;
import com.solrafen.norranex.config.controls.AudioInput;
import com.solrafen.norranex.config.values.SAudioValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.storage.InternalStorageProvider;
import com.solrafen.norranex.ui.view.styled.ImageIconInputView;
import com.solrafen.norranex.utils.Utils;

import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;

/**
 * Audio recording control: a finished recording is moved into app media storage as
 * "<controlId>.m4a", and the microphone icon shows that a recording is there.
 */
public class SAudioInputView extends ImageIconInputView implements WaitActivityResult, AudioInputViewContract,
        SCanBeCleared {

    /**
     * Null until the first setValue; setValue never stores null, because null input becomes an
     * empty value.
     */
    private SAudioValue value;

    public SAudioInputView(Context context) {
        super(context);
        initIconResourceId(R.drawable.ic_mic_black_32dp);
    }

    public static SAudioInputView createView(Context context, AudioInput audioInput) {
        SAudioInputView view = new SAudioInputView(context);
        view.setControlId(audioInput.getControlId());
        view.setRequired(audioInput.isRequired());
        return view;
    }

    @Override
    public void clear() {
        SAudioValue value = new SAudioValue(getControlId());
        // Marked empty so that setValue shows the plain microphone icon.
        value.setEmpty(true);
        setValue(value);
    }

    @Override
    public void clearAudio() {
        clear();
        // clear alone does not notify the user input listener; clearAudio is the path for a user's
        // own clearing.
        notifyUserInputListener();
    }

    /**
     * A copy bound to this control id; null until a value has been set.
     */
    @Override
    public SAudioValue getValue() {
        return value != null ? value.clone(getControlId()) : null;
    }

    /**
     * Results for other controls, and cancelled recordings, leave the value as it is.
     */
    @Override
    public boolean onActivityResult(SBundle sBundle) {
        if (!getControlId().equals(sBundle.getControlId())) {
            return false;
        }
        // The null check comes before the comparison because unboxing a null Integer would throw
        // NullPointerException.
        if (sBundle.getResultCode() != null && sBundle.getResultCode() == Activity.RESULT_OK
                && sBundle.getData() != null && sBundle.getData().getData() != null) {
            File dst = InternalStorageProvider.getInstance().getAppStorage().media().newFile(getControlId() + ".m4a");
            try {
                Files.move(new File(sBundle.getData().getData().getPath()), dst);
            } catch (IOException e) {
                Timber.e(e, "on saving audio");
                Toast.makeText(getContext(), Utils.getLocalString("error", "Error"), Toast.LENGTH_LONG).show();
                // Returns true because the result belonged to this control; the previous value
                // stays in place.
                return true;
            }
            SAudioValue value = new SAudioValue(getControlId());
            value.setEmpty(false);
            value.setPath(dst.getAbsolutePath());
            setValue(value);
            notifyUserInputListener();
        }
        // True for any result addressed to this control, including cancelled ones.
        return true;
    }

    @Override
    protected void onClickInternal(View view) {
        // The listener may not have been set yet, in which case a tap does nothing.
        if (sButtonClickListener != null) {
            sButtonClickListener.onSButtonClick(this);
        }
    }

    @Override
    public void setValue(SValue sValue) {
        setValue((SAudioValue) sValue);
    }

    /**
     * A null value becomes an empty one for this control.
     */
    public void setValue(SAudioValue value) {
        if (value == null) {
            this.value = SAudioValue.createEmpty();
            this.value.setControlId(getControlId());
        } else {
            // The value is cloned to this control's id, so the caller's object is never held or
            // changed.
            this.value = value.clone(getControlId());
        }
        // The empty flag alone chooses the icon; a non-empty value without a path still shows the
        // recorded icon.
        setIconResourceId(this.value.isEmpty() ? R.drawable.ic_mic_black_32dp : R.drawable.ic_mic_2);
        notifyViewListener(this.value);
    }
}
