/*
 * Audio value tagged "audio" that holds the path string it was built with. It is serializable with
 * a fixed serialVersionUID.
 */
package com.solrafen.norranex.config.database.entity.value;

import java.io.Serializable;

public class DsAudioValue extends DsValueBase implements Serializable {
    private static final long serialVersionUID = -8873588566383212548L;

    private final String value;

    public DsAudioValue(String path) {
        super("audio");
        this.value = path;
    }

    public String getValue() {
        return value;
    }
}
