package com.solrafen.norranex.interfaces;

/**
 * Marks a control whose default value may be given by a formula rather than by fixed text.
 */
public interface HasDefaultValueByFormula {
    String getDefaultValue();
}
