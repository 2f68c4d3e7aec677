// Stand-in for the AdPopcorn SSP SDK's native mediation callbacks (vendor AAR, not served here).
package com.igaworks.ssp.part.nativead.listener;

public interface NativeAdapterListener {
	void onLoadSuccess(int adSpaceId);

	void onLoadFail(int adSpaceId, int errorCode);

	void onClicked();

	void onImpression();
}
