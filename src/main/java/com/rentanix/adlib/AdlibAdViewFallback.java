/*
 * Concrete subclass of AdlibAdViewBase in which every abstract hook throws AbstractMethodError, so
 * instances can be created and inherited methods run, but any call reaching a hook fails at
 * runtime.
 */
package com.rentanix.adlib;

import android.content.Context;

public class AdlibAdViewFallback extends AdlibAdViewBase{


	@Override
	public void setTransitionType(TransitionType transitionType) {
		throw new AbstractMethodError();
	}

	@Override
	public void setActive(boolean active) {
		throw new AbstractMethodError();
	}

	@Override
	public void loadPlatform(String platformCode) {
		throw new AbstractMethodError();
	}
	

	@Override
	protected void initPlatform(Context context) {
		throw new AbstractMethodError();
	}

	@Override
	protected void requestAd() {
		throw new AbstractMethodError();
	}

	@Override
	protected void onAdReady() {
		throw new AbstractMethodError();
	}
}
