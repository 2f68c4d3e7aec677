/*
 * A lazily created shared logger that writes under one tag and prefixes each line with the
 * caller's simple class name, as in "AdHttpTask: timed out". verbose stays false until init()
 * reads the app's debuggable flag, so info and debug lines sent before init() are dropped.
 */
package com.rentanix.adlib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The SDK's log. Info and debug lines are written only for a debuggable app; errors always are.
 */
public class AdLogger {

    private static final String TAG = "adlib";
    private static AdLogger instance = null;
    private boolean verbose = false;

    public static AdLogger getInstance() {
        if (instance == null) {
            instance = new AdLogger();
        }
        return instance;
    }

    public void init(Context context) {
        verbose = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public void info(Class<?> cls, String message) {
        if (verbose) Log.i(TAG, name(cls) + message);
    }

    public void debug(Class<?> cls, String message) {
        if (verbose) Log.d(TAG, name(cls) + message);
    }

    public void error(Class<?> cls, String message) {
        Log.e(TAG, name(cls) + message);
    }

    /**
     * Passing the exception to Log.e also writes its stack trace; exception() and logException()
     * both end here.
     */
    public void error(Class<?> cls, Exception e) {
        Log.e(TAG, name(cls) + e, e);
    }

    public void exception(Class<?> cls, Exception e) {
        error(cls, e);
    }

    public void logException(Class<?> cls, Exception e) {
        error(cls, e);
    }

    private String name(Class<?> cls) {
        // A null class gives no prefix.
        return cls == null ? "" : cls.getSimpleName() + ": ";
    }
}
