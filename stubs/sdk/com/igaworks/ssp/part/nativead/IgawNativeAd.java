// Stand-in for the AdPopcorn SSP SDK's native ad container view (vendor AAR, not served here).
package com.igaworks.ssp.part.nativead;

import android.content.Context;
import android.widget.FrameLayout;

/** The host app's native ad layout goes inside; the binder names its views. */
public class IgawNativeAd extends FrameLayout {
	/** View ids in the host's layout; 0 means none. */
	public static class IgawViewBinder {
		public int nativeAdViewId;
		public int iconImageId;
		public int mainImageId;
		public int titleId;
		public int descId;
		public int callToActionId;
	}

	private IgawViewBinder viewBinder;

	public IgawNativeAd(Context context) {
		super(context);
	}

	public void setIgawViewBinder(IgawViewBinder viewBinder) {
		this.viewBinder = viewBinder;
	}

	public IgawViewBinder getIgawViewBinder() {
		return viewBinder;
	}
}
