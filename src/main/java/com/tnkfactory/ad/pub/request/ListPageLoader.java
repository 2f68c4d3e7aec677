/*
 * Inherits everything from PageLoader; no behaviour is added here.
 */
package com.tnkfactory.ad.pub.request;

import android.content.Context;

public final class ListPageLoader extends PageLoader {
	public ListPageLoader(Context context) {
		super(context);
	}
}
