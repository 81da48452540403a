package com.solrafen.norranex.draw.tools.interfaces;

/**
 * A step that changes other items (erase, move) rather than drawing itself, so undo has to put
 * those items back.
 */
public interface Revertable {

    void undo();

    void redo();

    /**
     * True between undo and the following redo.
     */
    boolean reverted();
}
