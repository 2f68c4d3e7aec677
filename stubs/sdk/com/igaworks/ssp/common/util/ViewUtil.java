// Stand-in for the AdPopcorn SSP SDK's view helper (vendor AAR, not served here).
package com.igaworks.ssp.common.util;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class ViewUtil {
	/** Takes the view out of its parent; a WebView is destroyed as well. */
	public static void destroy(View view) {
		if (view == null)
			return;
		if (view.getParent() instanceof ViewGroup)
			((ViewGroup) view.getParent()).removeView(view);
		if (view instanceof WebView)
			((WebView) view).destroy();
	}
}
