// Stand-in for the AdPopcorn SSP SDK's response check (vendor AAR, not served here).
package com.igaworks.ssp.common.util;

import com.igaworks.ssp.common.model.AdResponse;

public class ResponseUtil {
	/** A response is valid when it holds at least one campaign. */
	public static boolean isValid(AdResponse response) {
		return response != null && CollectionUtil.isNotEmpty(response.getCampaigns());
	}
}
