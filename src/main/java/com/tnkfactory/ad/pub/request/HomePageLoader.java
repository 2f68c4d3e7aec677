/*
 * A PageLoader subclass that adds nothing; it inherits loadPage unchanged.
 */
package com.tnkfactory.ad.pub.request;

import android.content.Context;

public final class HomePageLoader extends PageLoader {
	public HomePageLoader(Context context) {
		super(context);
	}
}
