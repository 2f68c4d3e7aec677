// Stand-in for the AdPopcorn SSP SDK's banner view com.igaworks.ssp.part.banner.IgawBannerAd
// (vendor AAR, not served here). The ad service is not rebuilt: with a placement id, loadAd shows a
// plain placeholder block with the network's name and reports success on the main thread; without
// one it reports failure.
package com.igaworks.ssp.part.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.igaworks.ssp.AdSize;
import com.igaworks.ssp.BannerAnimType;
import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.part.banner.listener.IBannerEventCallbackListener;

public class IgawBannerAd extends FrameLayout {
	private String placementId;
	private AdSize adSize = AdSize.BANNER_320x50;
	private int refreshTime;
	private BannerAnimType animType = BannerAnimType.NONE;
	private IBannerEventCallbackListener listener;
	private int networkScheduleTimeout = 5000;
	private boolean autoBgColor;

	public IgawBannerAd(Context context) {
		super(context);
	}

	public void setPlacementId(String placementId) {
		this.placementId = placementId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	/** Seconds between refreshes; -1 turns refreshing off. The stand-in loads once either way. */
	public void setRefreshTime(int refreshTime) {
		this.refreshTime = refreshTime;
	}

	public void setBannerAnimType(BannerAnimType animType) {
		this.animType = animType;
	}

	public void setBannerEventCallbackListener(IBannerEventCallbackListener listener) {
		this.listener = listener;
	}

	/** Milliseconds a mediation network may take before the SDK moves on. */
	public int getNetworkScheduleTimeout() {
		return networkScheduleTimeout;
	}

	public boolean getAutoBgColor() {
		return autoBgColor;
	}

	public void loadAd() {
		Handler main = new Handler(Looper.getMainLooper());
		if (placementId == null || placementId.isEmpty()) {
			main.post(() -> {
				if (listener != null)
					listener.OnBannerAdReceiveFailed(new SSPErrorCode(SSPErrorCode.NO_PLACEMENT_ID, "No placement id"));
			});
			return;
		}
		main.post(() -> {
			float density = getResources().getDisplayMetrics().density;
			TextView placeholder = new TextView(getContext());
			placeholder.setText("AdPopcorn");
			placeholder.setTextColor(Color.WHITE);
			placeholder.setBackgroundColor(Color.rgb(230, 90, 20));
			placeholder.setGravity(Gravity.CENTER);
			removeAllViews();
			addView(placeholder, new LayoutParams((int) (adSize.width * density), (int) (adSize.height * density), Gravity.CENTER));
			if (listener != null)
				listener.OnBannerAdReceiveSuccess();
		});
	}
}
