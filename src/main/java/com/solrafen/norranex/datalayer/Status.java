/*
 * States a data operation can report: running, success, failure or empty.
 */
package com.solrafen.norranex.datalayer;

public enum Status {
    RUNNING,
    SUCCESS,
    FAILED,
    EMPTY
}
