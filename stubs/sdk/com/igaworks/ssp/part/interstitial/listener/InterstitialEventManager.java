// Stand-in for the AdPopcorn SSP SDK's interstitial close-event hub (vendor AAR, not served here).
package com.igaworks.ssp.part.interstitial.listener;

public class InterstitialEventManager {
	public interface CloseListener {
		void onClose(int adSpaceId);
	}

	private static final InterstitialEventManager instance = new InterstitialEventManager();
	private CloseListener closeListener;

	public static InterstitialEventManager getInstance() {
		return instance;
	}

	public void setCloseListener(CloseListener closeListener) {
		this.closeListener = closeListener;
	}

	/** Called by the interstitial activities when they close. */
	public void notifyClose(int adSpaceId) {
		if (closeListener != null)
			closeListener.onClose(adSpaceId);
	}
}
