/*
 * Debug logging; a null message is logged as the text "null".
 */
package com.ralnoro.mpos.android.utils;

import android.util.Log;

public class LogUtils {
    public static void write(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
