// Stand-in for the AdPopcorn SSP SDK's banner callback interface (vendor AAR, not served here).
package com.igaworks.ssp.part.banner.listener;

import com.igaworks.ssp.SSPErrorCode;

public interface IBannerEventCallbackListener {
	void OnBannerAdReceiveFailed(SSPErrorCode errorCode);

	void OnBannerAdReceiveSuccess();
}
