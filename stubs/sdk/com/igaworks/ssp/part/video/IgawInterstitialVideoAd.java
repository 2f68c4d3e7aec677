// Stand-in for the AdPopcorn SSP SDK's interstitial video ad (vendor AAR, not served here); only its type is used.
package com.igaworks.ssp.part.video;

public class IgawInterstitialVideoAd {
}
