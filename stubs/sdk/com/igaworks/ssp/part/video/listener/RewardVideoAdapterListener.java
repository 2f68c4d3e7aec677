// Stand-in for the AdPopcorn SSP SDK's reward video mediation callbacks (vendor AAR, not served here).
package com.igaworks.ssp.part.video.listener;

public interface RewardVideoAdapterListener {
	void onLoadFail(int adSpaceId);

	void onShowFail(int adSpaceId);
}
