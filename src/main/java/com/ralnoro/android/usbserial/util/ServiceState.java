package com.ralnoro.android.usbserial.util;

/**
 * Plain three-valued state whose constants carry no data or behaviour.
 */
enum ServiceState {
    STOPPED,
    RUNNING,
    STOPPING;
}
