/*
 * Static wrappers that write each message through android.util.Log at the named level, with no
 * switch that silences any of them.
 */
package com.tnkfactory.ad;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public final class Logger {
    private static final String TAG = "tnkad";

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
