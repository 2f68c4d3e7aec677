// Stand-in for the AdPopcorn SSP SDK's interstitial mediation callbacks (vendor AAR, not served here).
package com.igaworks.ssp.part.interstitial.listener;

public interface InterstitialAdapterListener {
	void onLoadSuccess(int adSpaceId);

	void onLoadFail(int adSpaceId);

	void onShowSuccess(int adSpaceId);

	void onShowFail(int adSpaceId);

	void onClose(int adSpaceId);
}
