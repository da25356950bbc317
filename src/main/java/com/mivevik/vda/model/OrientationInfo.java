package com.mivevik.vda.model;

/**
 * What My Videos keeps across a configuration change: its display mode.
 */
public class OrientationInfo {
    public final int displayMode;

    public OrientationInfo(int displayMode) {
        this.displayMode = displayMode;
    }
}
