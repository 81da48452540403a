/*
 * Concrete file value whose only data is the inherited path; it copies the path on clone and
 * counts as empty when there is no path.
 */
package com.solrafen.norranex.config.values;

import org.apache.commons.lang3.StringUtils;

public class SFileValue extends SFileValueBase {
    private static final long serialVersionUID = -3911383995987961961L;

    public SFileValue() {
        super();
    }

    public SFileValue(String controlId) {
        super(controlId);
    }

    @Override
    public SFileValue clone(String newControlId) {
        SFileValue clone = new SFileValue();
        copyTo(clone);
        clone.setControlId(newControlId);
        return clone;
    }

    protected void copyTo(SFileValue aClone) {
        super.copyTo(aClone);
        aClone.setPath(getPath());
    }

    @Override
    public boolean isEmpty() {
        // A null or empty path counts as empty; a path made only of spaces does not.
        return StringUtils.isEmpty(getPath());
    }
}
