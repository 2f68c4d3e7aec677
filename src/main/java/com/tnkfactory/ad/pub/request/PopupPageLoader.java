/*
 * Behaves exactly like PageLoader; this subclass only supplies a constructor.
 */
package com.tnkfactory.ad.pub.request;

import android.content.Context;

public final class PopupPageLoader extends PageLoader {
	public PopupPageLoader(Context context) {
		super(context);
	}
}
