/*
 * A PageLoader with no behaviour of its own; loadPage is inherited unchanged.
 */
package com.tnkfactory.ad.pub.request;

import android.content.Context;

public final class BannerPageLoader extends PageLoader {
	public BannerPageLoader(Context context) {
		super(context);
	}
}
