// Stand-in for the AdPopcorn SSP SDK's logger (vendor AAR, not served here).
package com.igaworks.ssp.common.util.log;

import android.util.Log;

public class Logger {
	private static final String TAG = "IgawSSP";

	public static void info(Thread thread, String message) {
		Log.i(TAG, "[" + thread.getName() + "] " + message);
	}

	public static void debug(Thread thread, String message) {
		Log.d(TAG, "[" + thread.getName() + "] " + message);
	}

	public static void error(Thread thread, String message) {
		Log.e(TAG, "[" + thread.getName() + "] " + message);
	}

	public static void exception(Thread thread, Exception e) {
		Log.e(TAG, "[" + thread.getName() + "] " + e, e);
	}
}
