// Stand-in for the AdPopcorn SSP SDK's mediation adapter interface (vendor AAR, not served here); the SDK core calls it.
package com.igaworks.ssp.common.adapter;

import android.content.Context;

import com.igaworks.ssp.AdSize;
import com.igaworks.ssp.common.model.AdResponse;
import com.igaworks.ssp.part.banner.IgawBannerAd;
import com.igaworks.ssp.part.banner.listener.BannerAdapterListener;
import com.igaworks.ssp.part.interstitial.listener.InterstitialAdapterListener;
import com.igaworks.ssp.part.nativead.IgawNativeAd;
import com.igaworks.ssp.part.nativead.listener.NativeAdapterListener;
import com.igaworks.ssp.part.video.IgawInterstitialVideoAd;
import com.igaworks.ssp.part.video.IgawRewardVideoAd;
import com.igaworks.ssp.part.video.listener.InterstitialVideoAdapterListener;
import com.igaworks.ssp.part.video.listener.RewardVideoAdapterListener;

import java.util.HashMap;

public interface NetworkBaseAdapter {
	void setCustomExtras(HashMap<String, Object> extras);

	void checkValidMediation();

	String getNetworkName();

	void setBannerMediationAdapterEventListener(BannerAdapterListener listener);

	void startBannerAd(Context context, AdSize adSize, IgawBannerAd igawBannerAd, AdResponse response, int adSpaceId);

	void onResumeBanner();

	void onPauseBanner();

	void destroyBannerAd();

	void internalStopBannerAd();

	void setInterstitialMediationAdapterEventListener(InterstitialAdapterListener listener);

	void loadInterstitial(Context context, AdResponse response, int adSpaceId);

	void showInterstitial(Context context, AdResponse response, int adSpaceId);

	void resumeInterstitial();

	void destroyInterstitial();

	void setRewardVideoMediationAdapterEventListener(RewardVideoAdapterListener listener);

	void loadRewardVideoAd(Context context, IgawRewardVideoAd rewardVideoAd, AdResponse response, int adSpaceId);

	void showRewardVideoAd(Context context, AdResponse response, int adSpaceId);

	void resumeRewardVideoAd();

	void pauseRewardVideoAd();

	void destroyRewardVideoAd();

	void setInterstitialVideoMediationAdapterEventListener(InterstitialVideoAdapterListener listener);

	void loadInterstitialVideoAd(Context context, IgawInterstitialVideoAd interstitialVideoAd, AdResponse response, int adSpaceId);

	void showInterstitialVideoAd(Context context, AdResponse response, int adSpaceId);

	void resumeInterstitialVideoAd();

	void pauseInterstitialVideoAd();

	void destroyInterstitialVideoAd();

	void setNativeMediationAdapterEventListener(NativeAdapterListener listener);

	void loadNativeAd(Context context, AdResponse response, int adSpaceId, IgawNativeAd igawNativeAd);

	void checkIgawNativeImpression();

	void destroyNativeAd();
}
