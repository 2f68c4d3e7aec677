// Stand-in for the AdPopcorn SSP SDK's com.igaworks.ssp.AdSize (vendor AAR, not served here).
package com.igaworks.ssp;

/** Banner sizes, in dp. */
public enum AdSize {
	BANNER_320x50(320, 50);

	public final int width;
	public final int height;

	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
