package com.valnetia.roamreaderunifiedapi.utils;

import android.util.Log;

public class LogUtils {

    public static boolean isEnabled() {
        return true;
    }

    /** Logs a text, an exception with its stack, or any value by its string form. */
    public static void write(String tag, Object message) {
        if (message instanceof Throwable) {
            Log.e(tag, String.valueOf(((Throwable) message).getMessage()), (Throwable) message);
        } else {
            Log.d(tag, String.valueOf(message));
        }
    }
}
