package com.ralnoro.mpos.android;

/**
 * <h1>devicetype</h1>
 * List of all MPOS devices jP
 *
 */
public enum Device {
    /**
     * The constructor argument is not stored; only the constant itself is used.
     */
    JP(0);

    Device(int i) {
    }
}
