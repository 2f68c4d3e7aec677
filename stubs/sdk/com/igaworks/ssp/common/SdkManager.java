// Stand-in for the AdPopcorn SSP SDK's SDK core singleton (vendor AAR, not served here).
package com.igaworks.ssp.common;

import com.igaworks.ssp.common.network.RequestManager;

public class SdkManager {
	private static final SdkManager instance = new SdkManager();
	private final RequestManager requestManager = new RequestManager();

	public static SdkManager getInstance() {
		return instance;
	}

	public RequestManager getRequestManager() {
		return requestManager;
	}
}
