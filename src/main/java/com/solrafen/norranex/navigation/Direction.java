package com.solrafen.norranex.navigation;

/**
 * Which way a navigation move goes: FormManager pushes are FORWARD, pops are BACKWARD.
 */
public enum Direction {
    FORWARD,
    BACKWARD
}
