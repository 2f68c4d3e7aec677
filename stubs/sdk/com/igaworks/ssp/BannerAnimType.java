// Stand-in for the AdPopcorn SSP SDK's com.igaworks.ssp.BannerAnimType (vendor AAR, not served here).
package com.igaworks.ssp;

public enum BannerAnimType {
	NONE
}
