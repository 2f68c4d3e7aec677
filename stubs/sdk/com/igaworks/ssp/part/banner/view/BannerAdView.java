// Stand-in for the AdPopcorn SSP SDK's own banner view (vendor AAR, not served here); it shows the campaign's first image.
package com.igaworks.ssp.part.banner.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.igaworks.ssp.AdSize;
import com.igaworks.ssp.common.image.ImageLoader;
import com.igaworks.ssp.common.model.Campaign;
import com.igaworks.ssp.common.util.CollectionUtil;
import com.igaworks.ssp.common.util.DisplayUtil;

public class BannerAdView extends FrameLayout {
	public interface InnerIgaworksBannerListener {
		void onSuccess();

		void onFail();
	}

	private final AdSize adSize;
	private final boolean autoBgColor;
	private InnerIgaworksBannerListener listener;
	private boolean stopped;

	public BannerAdView(Context context, AdSize adSize, boolean autoBgColor) {
		super(context);
		this.adSize = adSize;
		this.autoBgColor = autoBgColor;
	}

	public void reinitialize(Context context) {
		stopped = false;
		removeAllViews();
	}

	public void setInnerIgaworksBannerListener(InnerIgaworksBannerListener listener) {
		this.listener = listener;
	}

	/** Succeeds once the campaign's first image is shown; fails without one. */
	public void loadAd(Context context, Campaign campaign, boolean viewabilityEnabled) {
		stopped = false;
		if (!CollectionUtil.isNotEmpty(campaign.getImages())) {
			listener.onFail();
			return;
		}
		ImageLoader.load(context, campaign.getImages().get(0).getUrl(), null, 0, 0, bitmap -> {
			if (stopped || listener == null)
				return;
			if (bitmap == null) {
				listener.onFail();
				return;
			}
			if (autoBgColor)
				setBackgroundColor(bitmap.getPixel(0, 0));
			ImageView image = new ImageView(context);
			image.setImageBitmap(bitmap);
			removeAllViews();
			addView(image, new LayoutParams((int) DisplayUtil.dpToPx(context, adSize.width), (int) DisplayUtil.dpToPx(context, adSize.height)));
			listener.onSuccess();
		});
	}

	public void stop() {
		stopped = true;
	}
}
