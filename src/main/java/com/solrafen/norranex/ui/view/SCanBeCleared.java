package com.solrafen.norranex.ui.view;

/**
 * A field whose value a Clear button (or a form clear) can wipe.
 */
public interface SCanBeCleared {

    void clear();
}
