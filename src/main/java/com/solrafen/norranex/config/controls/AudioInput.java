/*
 * Holds the settings of an audio recording input: the field it fills, its length limit and its
 * recording quality, each kept at the default set here until a setter changes it.
 */
package com.solrafen.norranex.config.controls;

import com.solrafen.norranex.config.FieldId;

/**
 * Input of an audio recording of at most maxDuration seconds (0: no limit).
 */
public class AudioInput extends FormInput implements HasFieldId {
    private FieldId fieldId = FieldId.EMPTY;
    /**
     * Starts at 0, so a new input records without a length limit.
     */
    private int maxDuration;
    private RecordQuality recordQuality = RecordQuality.LOW;

    public AudioInput() {
    }

    public AudioInput(Control control) {
        super(control);
    }

    public FieldId getFieldId() {
        return fieldId;
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public RecordQuality getRecordQuality() {
        return recordQuality;
    }

    public void setRecordQuality(RecordQuality recordQuality) {
        this.recordQuality = recordQuality;
    }
}
