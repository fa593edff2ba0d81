/*
 * Stand-in for the licence client library (no licence server can be had here): see RlmHandle.
 */
package com.reprisesoftware.rlm;

/**
 * Raised by the licence stand-in when a licence can't be checked out.
 */
public class RlmException extends Exception {

    public RlmException(String message) {
        super(message);
    }
}
