/*
 * Concrete subclass of AdlibAdViewBase with every abstract hook throwing AbstractMethodError; its
 * extra initialize(Context) executes throw null, which in Java raises NullPointerException, so
 * only inherited base-class methods run normally.
 */
package com.rentanix.adlib;

import android.content.Context;

public class AdlibAdViewStub extends AdlibAdViewBase{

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
	
	public void initialize(Context context) {
		throw null;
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
