// Stand-in for the AdPopcorn SSP SDK's mediation timeout hook (vendor AAR, not served here); the stand-in only logs it.
package com.igaworks.ssp.common.util;

import android.content.Context;

import com.igaworks.ssp.common.util.log.Logger;

public class TimeoutUtil {
	public static void onTimeout(Context context) {
		Logger.error(Thread.currentThread(), "mediation network timed out");
	}
}
