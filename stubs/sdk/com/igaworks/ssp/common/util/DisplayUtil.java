// Stand-in for the AdPopcorn SSP SDK's display helper (vendor AAR, not served here).
package com.igaworks.ssp.common.util;

import android.content.Context;

public class DisplayUtil {
	public static float dpToPx(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
