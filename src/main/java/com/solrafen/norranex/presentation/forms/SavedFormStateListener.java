package com.solrafen.norranex.presentation.forms;

import java.io.Serializable;

/**
 * A form fragment whose state is kept when the forms activity saves its own.
 */
public interface SavedFormStateListener {
    Serializable getState();
}
