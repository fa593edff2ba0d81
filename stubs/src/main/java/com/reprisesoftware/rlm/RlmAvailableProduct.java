/*
 * Stand-in for the licence client library (no licence server can be had here): see RlmHandle.
 */
package com.reprisesoftware.rlm;

/**
 * A product a licence server offers. The stand-in offers none, so none is ever made.
 */
public class RlmAvailableProduct {

    private int maxRoam;

    public int getMaxRoam() {
        return maxRoam;
    }
}
