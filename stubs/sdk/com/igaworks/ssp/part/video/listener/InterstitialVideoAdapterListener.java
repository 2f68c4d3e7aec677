// Stand-in for the AdPopcorn SSP SDK's interstitial video mediation callbacks (vendor AAR, not served here); none is called.
package com.igaworks.ssp.part.video.listener;

public interface InterstitialVideoAdapterListener {
}
