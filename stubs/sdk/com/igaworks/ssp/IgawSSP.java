// Stand-in for the AdPopcorn SSP SDK's entry point com.igaworks.ssp.IgawSSP (vendor AAR, not served
// here). It only keeps the application context; the ad service itself is not rebuilt.
package com.igaworks.ssp;

import android.app.Activity;
import android.content.Context;

public class IgawSSP {
	private static Context appContext;

	public static void init(Activity activity) {
		appContext = activity.getApplicationContext();
	}

	public static void destroy() {
		appContext = null;
	}
}
