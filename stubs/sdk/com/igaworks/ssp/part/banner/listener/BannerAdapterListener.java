// Stand-in for the AdPopcorn SSP SDK's banner mediation callbacks (vendor AAR, not served here).
package com.igaworks.ssp.part.banner.listener;

public interface BannerAdapterListener {
	void onLoadSuccess(int adSpaceId);

	void onLoadFail(int adSpaceId);
}
