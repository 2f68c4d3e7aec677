/*
 * Serves ads directly from the campaigns in an AdResponse for the interstitial, native and banner
 * formats, and reports results through listener objects that the caller sets beforehand.
 * Interstitial loading only checks that the response is valid. Showing builds an intent from the
 * first campaign and starts a full-screen activity, and the close callback goes through the shared
 * InterstitialEventManager singleton. For native ads, the views named by the caller's view binder
 * are looked up, filled from the first campaign, and watched with ViewTreeObserver listeners until
 * one impression is reported. For banners, a BannerAdView is created or reused, and a Handler
 * timeout fails the load if no completion callback arrives in time.
 */
package com.igaworks.ssp.common.adapter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.ssp.AdSize;
import com.igaworks.ssp.common.AdNetwork;
import com.igaworks.ssp.common.CampaignType;
import com.igaworks.ssp.common.SdkManager;
import com.igaworks.ssp.common.image.ImageLoader;
import com.igaworks.ssp.common.model.AdResponse;
import com.igaworks.ssp.common.model.Campaign;
import com.igaworks.ssp.common.network.RequestManager;
import com.igaworks.ssp.common.util.CollectionUtil;
import com.igaworks.ssp.common.util.DisplayUtil;
import com.igaworks.ssp.common.util.ResponseUtil;
import com.igaworks.ssp.common.util.StringUtil;
import com.igaworks.ssp.common.util.TimeoutUtil;
import com.igaworks.ssp.common.util.ViewUtil;
import com.igaworks.ssp.common.util.log.Logger;
import com.igaworks.ssp.part.banner.IgawBannerAd;
import com.igaworks.ssp.part.banner.listener.BannerAdapterListener;
import com.igaworks.ssp.part.banner.view.BannerAdView;
import com.igaworks.ssp.part.interstitial.activity.IGAWInterstitialActivity;
import com.igaworks.ssp.part.interstitial.listener.InterstitialAdapterListener;
import com.igaworks.ssp.part.interstitial.listener.InterstitialEventManager;
import com.igaworks.ssp.part.interstitial.model.InterstitialModel;
import com.igaworks.ssp.part.nativead.IgawNativeAd;
import com.igaworks.ssp.part.nativead.listener.NativeAdapterListener;
import com.igaworks.ssp.part.video.IgawInterstitialVideoAd;
import com.igaworks.ssp.part.video.IgawRewardVideoAd;
import com.igaworks.ssp.part.video.activity.IGAWVideoActivity;
import com.igaworks.ssp.part.video.listener.InterstitialVideoAdapterListener;
import com.igaworks.ssp.part.video.listener.RewardVideoAdapterListener;

import java.util.HashMap;

/**
 * One instance keeps separate state for each format in its fields. Each native or banner load
 * overwrites that state, so an instance tracks one native ad and one banner at a time.
 */
public class IgaworksAdapter implements NetworkBaseAdapter {
	private IgawNativeAd nativeAd;
	/**
	 * These view fields are filled by bindNativeAdViews from the binder ids. A binder id of 0
	 * leaves the matching field unchanged, so it stays null or keeps the view from an earlier
	 * bind.
	 */
	private View nativeAdView;
	private ImageView iconImageView;
	private ImageView mainImageView;
	/**
	 * Created once, on the first bind, and added to the native container. Later binds reuse the
	 * same view and its click listener.
	 */
	private ImageView adChoiceView;
	private TextView titleView;
	private TextView descView;
	private TextView ctaView;
	/**
	 * Set only by loadNativeAd. Native image loads, click intents and impression and click
	 * requests all use it.
	 */
	private Context context;
	private RewardVideoAdapterListener rewardVideoListener;
	private InterstitialAdapterListener interstitialListener;
	private BannerAdapterListener bannerListener;
	private NativeAdapterListener nativeListener;
	/**
	 * Passed unchanged into the interstitial intent as "interstitial_intent_custom_data". It stays
	 * null if setCustomExtras was never called.
	 */
	private HashMap<String, Object> customExtras;
	/**
	 * Holds the first campaign of the last valid native response. Click handlers and the report
	 * methods read this field when they run, not when they are registered.
	 */
	private Campaign campaign;
	private BannerAdView bannerView;
	/**
	 * True while a banner load is pending. The timeout runnable reports failure only while this
	 * flag is still set, and every completion path clears it.
	 */
	private boolean bannerLoading = true;
	/**
	 * Makes sure the native impression is reported once per load. It is reset by
	 * bindNativeAdViews, loadNativeAd and destroyNativeAd.
	 */
	private boolean impressionReported = false;
	/**
	 * When true, the main image view's background is set to the colour of the bitmap's pixel at
	 * (1,1) before the bitmap is shown.
	 */
	private boolean useBackgroundColor = false;
	
	@Override
	public void setCustomExtras(HashMap<String, Object> extras) {

		this.customExtras = extras;

	}

	@Override
	public void checkValidMediation() {

	}

	@Override
	public String getNetworkName() {

		return AdNetwork.IGAW.getName();

	}

	@Override
	public void loadInterstitial(Context context, AdResponse adResponse, int adSpaceId) {

		// No network request is made here. The load succeeds as soon as ResponseUtil.isValid
		// accepts the response, and the campaign content is read only at show time. Any exception
		// is reported as onLoadFail.
		try {
			Logger.info(Thread.currentThread(), "IgaworksAdapter loadInterstitial");

			if (!ResponseUtil.isValid(adResponse)) {
				Logger.error(Thread.currentThread(), "failed to load in " + getNetworkName());
				if (interstitialListener != null)
					interstitialListener.onLoadFail(adSpaceId);

				return;
			}

			Logger.debug(Thread.currentThread(), "InterstitialAd : Success to load in " + getNetworkName());

			if (interstitialListener != null)
				interstitialListener.onLoadSuccess(adSpaceId);

		} catch (Exception e) {
			if (interstitialListener != null)
				interstitialListener.onLoadFail(adSpaceId);
			Logger.exception(Thread.currentThread(), e);
		}

	}

	@Override
	public void showInterstitial(Context context, AdResponse adResponse, int adSpaceId) {
		try {
			Logger.info(Thread.currentThread(), "IgaworksAdapter showInterstitial");

			if (!ResponseUtil.isValid(adResponse)) {
				if (interstitialListener != null)
					interstitialListener.onShowFail(adSpaceId);
				return;
			}

			// The validity check is relied on to guarantee at least one campaign. Only the first
			// campaign is shown and any others are ignored.
			Campaign campaignItem = adResponse.getCampaigns().get(0);

			InterstitialModel intentModel = new InterstitialModel();

			// Only the first image URL is used. The image URL and web data are set only when
			// present, so otherwise the model keeps its defaults.
			if (CollectionUtil.isNotEmpty(campaignItem.getImages())) {
				intentModel.setImageUrl(campaignItem.getImages().get(0).getUrl());
			}
			
			if (StringUtil.isNotEmpty(campaignItem.getWebData())) {
				intentModel.setWebData(campaignItem.getWebData());
			}
			
			intentModel.setClickReportUrls(campaignItem.getClickReportUrls());
			intentModel.setImpressionUrls(campaignItem.getImpressionUrls());
			intentModel.setOptions(campaignItem.getOptions());
			intentModel.setDisplayInfo(campaignItem.getDisplayInfo());
			

			Intent intent = null;

			// The campaign type decides which activity starts. A type that is neither INTERSTITIAL
			// nor VAST_VIDEO starts nothing and fires no listener callback.
			if (campaignItem.getType() == CampaignType.INTERSTITIAL.getValue()) {
				try {
					intentModel.setContent(campaignItem.getContent());
					intentModel.setLayout(campaignItem.getLayout());
					intentModel.setStyle(campaignItem.getStyle());

					// FLAG_ACTIVITY_NEW_TASK is required by Android when startActivity is called
					// from a context that is not an Activity, such as an application context.
					intent = new Intent(context, IGAWInterstitialActivity.class);
					intent.putExtra("interstitial_intent_model_data", intentModel);
					intent.putExtra("interstitial_intent_custom_data", customExtras);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
					// The manager singleton holds a single close listener, so this replaces any
					// listener registered by an earlier show. The callback reads
					// interstitialListener at close time, so it reaches whichever listener is set
					// then.
					InterstitialEventManager.getInstance().setCloseListener(new InterstitialEventManager.CloseListener() {
	
						@Override
						public void onClose(int adSpaceId) {
							Logger.info(Thread.currentThread(), "internal onCloseEvent : " + adSpaceId);
							if (interstitialListener != null)
								interstitialListener.onClose(adSpaceId);
						}
					});
	
					context.startActivity(intent);
					
					// onShowSuccess fires right after startActivity returns. This means the launch
					// was requested, not that the activity is visible yet.
					if (interstitialListener != null)
						interstitialListener.onShowSuccess(adSpaceId);					
				} catch (Exception e) {
					e.printStackTrace();
					if (interstitialListener != null)
						interstitialListener.onShowFail(adSpaceId);
				}
			} else if (campaignItem.getType() == CampaignType.VAST_VIDEO.getValue()) {
				try {
					// The VAST path passes only the campaign's web data, with
					// "is_reward_video_type" set to false. The InterstitialModel and customExtras
					// are not sent to this activity.
					Intent vastVideo = new Intent(context, IGAWVideoActivity.class).putExtra("vast_video_web_data", campaignItem.getWebData()).putExtra("is_reward_video_type", false).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					InterstitialEventManager.getInstance().setCloseListener(new InterstitialEventManager.CloseListener() {

						@Override
						public void onClose(int adSpaceId) {
							Logger.info(Thread.currentThread(), "vast interstitial internal onCloseEvent");
							if (interstitialListener != null)
								interstitialListener.onClose(adSpaceId);
						}
					});

					context.startActivity(vastVideo);

					if (interstitialListener != null)
						interstitialListener.onShowSuccess(adSpaceId);
				} catch (Exception e) {
					if (interstitialListener != null)
						interstitialListener.onShowFail(adSpaceId);
				}
			}
		} catch (Exception e) {
			if (interstitialListener != null)
				interstitialListener.onShowFail(adSpaceId);
			Logger.exception(Thread.currentThread(), e);
		}

	}
	
	@Override
	public void destroyInterstitial() {
		try {
			// Clears the singleton's close listener so that closing an activity later no longer
			// calls back into this adapter.
			InterstitialEventManager.getInstance().setCloseListener(null);
		} catch (Exception e) {
			
		}
	}


	@Override
	public void loadRewardVideoAd(Context context, IgawRewardVideoAd igawRewardAd, AdResponse adResponse, int adSpaceId) {

		try {

			Logger.info(Thread.currentThread(), "IgaworksAdapter loadRewardVideoAd");

			if (rewardVideoListener != null)
				rewardVideoListener.onLoadFail(adSpaceId);
			return;
		} catch (Exception e) {
			if (rewardVideoListener != null)
				rewardVideoListener.onLoadFail(adSpaceId);
			Logger.exception(Thread.currentThread(), e);
		}

	}

	@Override
	public void showRewardVideoAd(Context context, AdResponse adResponse, int adSpaceId) {
		try {
			Logger.info(Thread.currentThread(), "IgaworksAdapter showRewardVideoAd");

			if (rewardVideoListener != null)
				rewardVideoListener.onShowFail(adSpaceId);

			return;

		} catch (Exception e) {
			if (rewardVideoListener != null)
				rewardVideoListener.onShowFail(adSpaceId);
			Logger.exception(Thread.currentThread(), e);
		}

	}

	@Override
	public void resumeRewardVideoAd() {

	}

	@Override
	public void pauseRewardVideoAd() {

	}

	@Override
	public void destroyRewardVideoAd() {

	}
	
	@Override
	public void destroyInterstitialVideoAd() {
		
	}
	
	@Override
	public void loadInterstitialVideoAd(Context context, IgawInterstitialVideoAd igawInterstitialAd, AdResponse adResponse, int adSpaceId) {
		
	}
	
	@Override
	public void showInterstitialVideoAd(Context context, AdResponse adResponse, int adSpaceId) {
		
	}
	
	@Override
	public void resumeInterstitialVideoAd() {

	}
	
	@Override
	public void pauseInterstitialVideoAd() {

	}
	
	@Override
	public void setInterstitialVideoMediationAdapterEventListener(
			InterstitialVideoAdapterListener igawInterstitialVideoAdListener) {
		
	}
	
	@Override
	public void setNativeMediationAdapterEventListener(
			NativeAdapterListener igawNativeAdListener) {
		nativeListener = igawNativeAdListener;
	}
	
	@Override
	public void loadNativeAd(Context context, AdResponse adResponse, int adSpaceId, IgawNativeAd igawNativeAd) {
		try {
			// Failure codes passed to onLoadFail here are 3 for a missing native ad, binder or
			// required view, 2 for an invalid response, and 0 for an unexpected exception.
			if(igawNativeAd == null || igawNativeAd.getIgawViewBinder() == null) {
				Logger.info(Thread.currentThread(), "IgaworksAdapter viewBinder or igawNativeAd is null");
				if(nativeListener != null)
					nativeListener.onLoadFail(adSpaceId, 3);
				
				return;
			}
			
			// Both fields must be set before bindNativeAdViews, because it reads nativeAd and
			// builds the AdChoice view with this context.
			this.context = context;
			nativeAd = igawNativeAd;
			
			// Binding happens before the response is checked. The views and click listeners are
			// therefore attached even when the load then fails.
			bindNativeAdViews();
			
			if (!ResponseUtil.isValid(adResponse)) {
				if(nativeListener != null)
					nativeListener.onLoadFail(adSpaceId, 2);
				
				return;
			} 
			
			campaign = adResponse.getCampaigns().get(0);
			
			// Example: the campaign requires an icon but the binder's iconImageId is 0. Then
			// iconImageView is null, the check returns false, and the load fails with code 3.
			if(!checkRequiredAssets()) {
				if(nativeListener != null)
					nativeListener.onLoadFail(adSpaceId, 3);
				
				return;
			}
			
			
			
			// Reset again here because a new campaign needs its own impression.
			impressionReported = false;
			
			try {
				// Both listeners re-run the visibility check on every layout pass and scroll until
				// reportImpression removes them. If registration throws, the error is ignored and
				// only checkIgawNativeImpression or the no-viewability path can report.
				nativeAd.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
				nativeAd.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
			} catch (Exception e) {

			}
			
			if(nativeAdView != null)
				nativeAdView.setVisibility(View.VISIBLE);
			
			// Each asset view is shown only when it is bound and the campaign value is non-empty.
			// Otherwise it is set to GONE so it takes no space.
			if(iconImageView != null && StringUtil.isNotEmpty(campaign.getIconImageUrl())) {
				ImageLoader.loadInto(context, campaign.getIconImageUrl(), iconImageView, 0, 0, new ImageLoader.ImageCallback() {
					
					@Override
					public void onImageLoaded(Bitmap bitmap) {
						if(bitmap != null)
							iconImageView.setImageBitmap(bitmap);
					}
				});
				iconImageView.setVisibility(View.VISIBLE);
			} else {
				if(iconImageView != null)
					iconImageView.setVisibility(View.GONE);
			}
			
			if(mainImageView != null && StringUtil.isNotEmpty(campaign.getMainImageUrl())) {
				// The main image is loaded without a target view and set in the callback. This
				// lets the optional background colour be applied before the bitmap is shown.
				ImageLoader.load(context, campaign.getMainImageUrl(), null, 0, 0, new ImageLoader.ImageCallback() {
					
					@Override
					public void onImageLoaded(Bitmap bitmap) {
						if(bitmap != null) {
							if(useBackgroundColor) {
								// Bitmap.getPixel throws for coordinates outside the bitmap, so a
								// bitmap narrower or shorter than 2 px fails inside this callback.
								int color = bitmap.getPixel(1, 1);
								mainImageView.setBackgroundColor(color);
							}
							mainImageView.setImageBitmap(bitmap);
						}
					}
				});
				mainImageView.setVisibility(View.VISIBLE);
			}
			else{
				if(mainImageView != null){
					// Clears any bitmap left by an earlier ad and resets the size to WRAP_CONTENT
					// before hiding the view.
					mainImageView.setImageBitmap(null);
					mainImageView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
					mainImageView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
					mainImageView.setVisibility(View.GONE);
					}
			}
			
			if(titleView != null && StringUtil.isNotEmpty(campaign.getTitle())) {
				titleView.setText(campaign.getTitle());
				titleView.setVisibility(View.VISIBLE);
			} else {
				if(titleView != null)
					titleView.setVisibility(View.GONE);
			}
			
			if(descView != null && StringUtil.isNotEmpty(campaign.getDesc())) {
				descView.setText(campaign.getDesc());
				descView.setVisibility(View.VISIBLE);
			} else {
				if(descView != null)
					descView.setVisibility(View.GONE);
			}
			
			if(ctaView != null && StringUtil.isNotEmpty(campaign.getCtaText())) {
				ctaView.setText(campaign.getCtaText());
				ctaView.setVisibility(View.VISIBLE);
			} else {
				if(ctaView != null)
					ctaView.setVisibility(View.GONE);
			}
			
			// Success is reported before the image downloads finish. The bitmaps arrive later
			// through their callbacks.
			if(nativeListener != null)
				nativeListener.onLoadSuccess(adSpaceId);
			
			// When viewability is disabled, the impression is reported at load time.
			// reportImpression then sets impressionReported and removes the listeners, so later
			// layout and scroll events do nothing.
			if(adResponse != null && !adResponse.isViewabilityEnabled())
				reportImpression(context);
			
			// The viewability-off URLs are a separate list sent in addition to the regular
			// impression. They are not guarded by impressionReported.
			if(campaign.isViewabilityOff()) {
				reportViewabilityOffImpression(context);
			}
			
		} catch(Exception e) {
			// On an exception the listener gets code 0, and the bound ad view is set to INVISIBLE,
			// which hides it but keeps its space in the layout.
			if(nativeListener != null)
				nativeListener.onLoadFail(adSpaceId, 0);
			
			if(nativeAdView != null)
				nativeAdView.setVisibility(View.INVISIBLE);
		}
		
		// Runs after both the success and failure paths. Exceptions are ignored, for example when
		// no campaign has been set yet.
		try { updateAdChoiceView(); } catch(Exception e) {}
	}
	
	/**
	 * Global layout listener that checks the native view's visibility until the impression is
	 * reported.
	 */
	ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			try {
				if(!impressionReported)
					checkImpression();					
			}catch(Exception e){}
		}
	};
	
	
	/**
	 * Scroll listener with the same role, so an ad scrolled into view is caught even without a new
	 * layout pass.
	 */
	ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
		@Override
		public void onScrollChanged() {
			try {
				if(!impressionReported)
					checkImpression();
			}catch(Exception e) {}
		}
	};
	
	/**
	 * Each id is looked up inside the nativeAd container. The casts throw ClassCastException if an
	 * id points at a different view type, and loadNativeAd turns that into failure code 0.
	 */
	private void bindNativeAdViews() {
		impressionReported = false;
		if(this.nativeAd != null) {
			if(nativeAd.getIgawViewBinder().nativeAdViewId != 0)
				nativeAdView = nativeAd.findViewById(nativeAd.getIgawViewBinder().nativeAdViewId);
			
			if(nativeAd.getIgawViewBinder().iconImageId != 0)
				iconImageView = (ImageView)nativeAd.findViewById(nativeAd.getIgawViewBinder().iconImageId);
			
			if(nativeAd.getIgawViewBinder().mainImageId != 0)
				mainImageView = (ImageView)nativeAd.findViewById(nativeAd.getIgawViewBinder().mainImageId);
			
			if(nativeAd.getIgawViewBinder().titleId != 0)
				titleView = (TextView)nativeAd.findViewById(nativeAd.getIgawViewBinder().titleId);
			
			if(nativeAd.getIgawViewBinder().descId != 0)
				descView = (TextView)nativeAd.findViewById(nativeAd.getIgawViewBinder().descId);
			
			if(nativeAd.getIgawViewBinder().callToActionId != 0)
				ctaView = (TextView)nativeAd.findViewById(nativeAd.getIgawViewBinder().callToActionId);
					
			// A tap first sends every click report URL. The landing URL is then opened with
			// ACTION_VIEW, and onClicked fires, only when that URL is non-empty. Without a landing
			// URL the click reports are still sent.
			nativeAdView.setOnClickListener(new View.OnClickListener() {
				@Override
	            public void onClick(View v) {
	                try {

	        			// click report URL을 호출합니다.
	                	reportClick();
	                	
	                	if(StringUtil.isNotEmpty(campaign.getLandingUrl())) {
	                		Intent intent = new Intent(Intent.ACTION_VIEW);
	                		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    					intent.setData(Uri.parse(campaign.getLandingUrl()));
	    					context.startActivity(intent);

	                		if(nativeListener != null) {
	                			nativeListener.onClicked();
	                		}
	                	}
	                	
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	 
	            }
	        });
			
			if(adChoiceView == null) {
				adChoiceView = new ImageView(context);
				adChoiceView.setOnClickListener(new View.OnClickListener() {
					@Override
		            public void onClick(View v) {
		                try {

		                	// Opens the campaign's AdChoice URL in an external viewer only when a
		                	// campaign is loaded and the URL is non-empty.
		                	if(campaign != null && StringUtil.isNotEmpty(campaign.getAdChoiceClickUrl())) {
		                		Intent intent = new Intent(Intent.ACTION_VIEW);
		                		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    					intent.setData(Uri.parse(campaign.getAdChoiceClickUrl()));
		    					context.startActivity(intent);
		                	}
		                } catch (Exception e) {
		                    e.printStackTrace();
		                }
		 
		            }
		        });
				// Layout params are not set here; updateAdChoiceView sets them once a campaign has
				// an AdChoice image.
				nativeAd.addView(adChoiceView);
			}
		}
	}
	
	/**
	 * The required assets are checked in the order title, description, icon, main image, CTA, and
	 * the first missing view returns false. An exception, such as a null campaign, also returns
	 * false because retVal stays false.
	 */
	private boolean checkRequiredAssets() {
		boolean retVal = false;
		
		try {
			if (campaign.isTitleRequired() && titleView == null) {
				Logger.debug(Thread.currentThread(), "checkRequiredAssets adTitleView Null");
				return false;
			} else if (campaign.isDescRequired() && descView == null) {
				Logger.debug(Thread.currentThread(), "checkRequiredAssets adDescView Null");
				return false;
			} else if (campaign.isIconRequired() && iconImageView == null) {
				Logger.debug(Thread.currentThread(), "checkRequiredAssets iconImageView Null");
				return false;
			} else if (campaign.isMainImageRequired() && mainImageView == null) {
				Logger.debug(Thread.currentThread(), "checkRequiredAssets mainImageView Null");
				return false;
			} else if (campaign.isCtaRequired() && ctaView == null) {
				Logger.debug(Thread.currentThread(), "checkRequiredAssets ctaTextView Null");
				return false;
			} else
				retVal = true;
		} catch (Exception e) {

		}
		
		return retVal;
	}
	
	/**
	 * Reports as soon as isViewFullyVisible returns true. If the check throws, the impression is
	 * reported anyway.
	 */
	private void checkImpression() {
		try {
			boolean fullyVisible = isViewFullyVisible(nativeAd);
			
			if(fullyVisible) {
				Logger.info(Thread.currentThread(), "checkImpression isViewFullyVisible : "+fullyVisible);
				
				reportImpression(context);

			}
		} catch (Exception e) {
			reportImpression(context);
		}
	}
	
	/**
	 * Sends every non-empty impression URL and skips null or empty entries. The flag is set and
	 * the listeners are detached only after the loop. If the URL list is null, the exception is
	 * ignored, the flag stays false, and the next layout or scroll retries.
	 */
	private void reportImpression(Context ctx) {
		try {
			for (int i = 0; i < campaign.getImpressionUrls().size(); i++) {
				String impressionUrl = campaign.getImpressionUrls().get(i);

				if (StringUtil.isNotEmpty(impressionUrl)) {
					Logger.info(Thread.currentThread(), String.format("<Impression in nativeAd url : %s>", impressionUrl));

					SdkManager.getInstance().getRequestManager().sendRequest(ctx, RequestManager.RequestType.IMPRESSION, impressionUrl);
				}
			}
    	
			impressionReported = true;
			
			// removeOnGlobalLayoutListener exists only from API 16 (JELLY_BEAN). Older versions
			// need the deprecated removeGlobalOnLayoutListener.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				nativeAd.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
			} else 
				nativeAd.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
			
			nativeAd.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
			
			if(nativeListener != null)
				nativeListener.onImpression();
			
			
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Keeps no flag and fires no listener callback, so each call sends every non-empty URL again.
	 */
	private void reportViewabilityOffImpression(Context ctx) {
		try {
			for (int i = 0; i < campaign.getViewabilityOffImpressionUrls().size(); i++) {
				String impressionUrl = campaign.getViewabilityOffImpressionUrls().get(i);

				if (StringUtil.isNotEmpty(impressionUrl)) {
					Logger.info(Thread.currentThread(), String.format("<Viewability off Impression in nativeAd url : %s>", impressionUrl));

					SdkManager.getInstance().getRequestManager().sendRequest(ctx, RequestManager.RequestType.IMPRESSION, impressionUrl);
				}
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Uses the context stored by loadNativeAd. A null URL list is ignored through the caught
	 * exception.
	 */
	private void reportClick() {
		try {
			for (int i = 0; i < campaign.getClickReportUrls().size(); i++) {
				String clickReportUrl = campaign.getClickReportUrls().get(i);
				
				if (StringUtil.isNotEmpty(clickReportUrl)) {
					Logger.info(Thread.currentThread(), String.format("Click Report URL Called in nativeAd : %s ", clickReportUrl));
					SdkManager.getInstance().getRequestManager().sendRequest(context, RequestManager.RequestType.CLICK_REPORT_URL, clickReportUrl);
				}
			}
		} catch(Exception e) {
			
		}
	}
	
	private void updateAdChoiceView() {
		if(StringUtil.isNotEmpty(campaign.getAdChoiceImageUrl())) {
			// Builds a 20 dp square at the top right with 2 dp margins. On a screen where 1 dp is
			// 2 px, that is a 40 px square with 4 px margins. The gravity takes effect only if the
			// container places children the way a FrameLayout does.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)DisplayUtil.dpToPx(context, 20.0f), (int)DisplayUtil.dpToPx(context, 20.0f));
			params.gravity = Gravity.TOP| Gravity.RIGHT;
			params.rightMargin = (int) DisplayUtil.dpToPx(context, 2.0f);
			params.topMargin = (int)DisplayUtil.dpToPx(context, 2.0f);
			adChoiceView.setLayoutParams(params);
			ImageLoader.load(context, campaign.getAdChoiceImageUrl(), null, 0, 0, new ImageLoader.ImageCallback() {
				
				@Override
				public void onImageLoaded(Bitmap bitmap) {
					if(bitmap != null) {
						adChoiceView.setImageBitmap(bitmap);
						// bringToFront keeps the icon drawn above the binder's views that were
						// added to the container earlier.
						adChoiceView.bringToFront();
					}
				}
			});
			adChoiceView.setVisibility(View.VISIBLE);
		} else {
			if(adChoiceView != null)
				adChoiceView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * External trigger for the same visibility check. It does nothing once the impression has been
	 * reported.
	 */
	@Override
	public void checkIgawNativeImpression() {
		try {
			if(!impressionReported)
				checkImpression();
		}catch(Exception e) {}
	}
	
	/**
	 * Only detaches the visibility listeners and clears the flag. The bound views, the campaign
	 * and the AdChoice view are kept for the next load.
	 */
	@Override
	public void destroyNativeAd() {
		try {
			impressionReported = false;
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				nativeAd.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
			} else 
				nativeAd.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
			nativeAd.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
		}catch(Exception e){
			
		}
	}
	
	
	@Override
	public void setRewardVideoMediationAdapterEventListener(RewardVideoAdapterListener igawRewardVideoAdListener) {

		rewardVideoListener = igawRewardVideoAdListener;

	}

	@Override
	public void setInterstitialMediationAdapterEventListener(InterstitialAdapterListener igawInterstitialAdListener) {
		// Listeners must be set before load or show. Every callback site skips the call while the
		// listener is null.
		interstitialListener = igawInterstitialAdListener;
	}

	@Override
	public void setBannerMediationAdapterEventListener(BannerAdapterListener bannerListener) {
		this.bannerListener = bannerListener;
	}

	/**
	 * The Handler binds to the calling thread's Looper, so this must run on a thread that has one.
	 * The timeout runnable fires after the network schedule timeout plus 2000 ms. For example, a
	 * 5000 ms timeout fires at 7000 ms unless a completion path has already cleared bannerLoading
	 * and removed the runnable.
	 */
	@Override
	public void startBannerAd(final Context context, final AdSize adSize, final IgawBannerAd igawBannerAd, final AdResponse adResponse, final int adSpaceId) {
		bannerLoading = true;
		final Handler bannerMediationHandler = new Handler();
		
		final Runnable runnable = new Runnable() {

			@Override
			public void run() {
				if (bannerLoading) {
					Logger.error(Thread.currentThread(), String.format("Time out in : %s", getNetworkName()));

					if (bannerListener != null)
						bannerListener.onLoadFail(adSpaceId);

					// Runs only after the timeout failure has been reported to the listener.
					TimeoutUtil.onTimeout(context);
				}
			}

		};

		try {

			bannerMediationHandler.postDelayed(runnable, igawBannerAd.getNetworkScheduleTimeout() + 2000L);

			// An empty or missing campaign list fails at once. bannerView is dropped so that the
			// next call builds a new view.
			if (adResponse.getCampaigns() == null || adResponse.getCampaigns().size() <= 0) {
				Logger.debug(Thread.currentThread(), "IgaworksAdapter.startBannerAd() : Empty campaign");

				bannerLoading = false;
				bannerMediationHandler.removeCallbacks(runnable);

				if (bannerListener != null)
					bannerListener.onLoadFail(adSpaceId);

				bannerView = null;

				return;
			}

			Logger.debug(Thread.currentThread(), "IgaworksAdapter.startBannerAd()");
			
			// An existing view is reused through reinitialize instead of being rebuilt. Both paths
			// use the application context rather than the context passed in.
			if (bannerView == null)
				bannerView = new BannerAdView(context.getApplicationContext(), adSize, igawBannerAd.getAutoBgColor());
			else {
				Logger.debug(Thread.currentThread(), "already exist Igaw AdView");
				bannerView.reinitialize(context.getApplicationContext());
			}
				

			// Each callback clears bannerLoading and cancels the timeout before reporting, so a
			// timeout run after completion does nothing.
			bannerView.setInnerIgaworksBannerListener(new BannerAdView.InnerIgaworksBannerListener() {

				@Override
				public void onSuccess() {
					try {
						bannerLoading = false;
						bannerMediationHandler.removeCallbacks(runnable);

						// The container is emptied before bannerView is added. If addView still
						// throws, for example because the view has another parent, the catch
						// reports a load failure.
						igawBannerAd.removeAllViews();
						igawBannerAd.removeAllViewsInLayout();
						igawBannerAd.addView(bannerView);

						if (bannerListener != null)
							bannerListener.onLoadSuccess(adSpaceId);

					} catch (Exception e) {
						bannerLoading = false;
						bannerMediationHandler.removeCallbacks(runnable);

						Logger.exception(Thread.currentThread(), e);
						if (bannerListener != null)
							bannerListener.onLoadFail(adSpaceId);
					}

				}

				@Override
				public void onFail() {
					Logger.debug(Thread.currentThread(), "onFail");
					bannerLoading = false;
					bannerMediationHandler.removeCallbacks(runnable);

					if (bannerListener != null)
						bannerListener.onLoadFail(adSpaceId);

				}
			});

			// Loads the first campaign together with the response's viewability flag. Success or
			// failure then comes back through the inner listener above.
			if (bannerView != null)
				bannerView.loadAd(context.getApplicationContext(), adResponse.getCampaigns().get(0), adResponse.isViewabilityEnabled());
			else {
				bannerLoading = false;
				bannerMediationHandler.removeCallbacks(runnable);

				if (bannerListener != null)
					bannerListener.onLoadFail(adSpaceId);

			}
		} catch (Exception e) {
			Logger.exception(Thread.currentThread(), e);
			bannerLoading = false;
			bannerMediationHandler.removeCallbacks(runnable);

			if (bannerListener != null)
				bannerListener.onLoadFail(adSpaceId);

		}
	}
	
	@Override
	public void onResumeBanner() {

	}

	@Override
	public void onPauseBanner() {

	}

	@Override
	public void destroyBannerAd() {
		try {

			Logger.debug(Thread.currentThread(), "IgaworksAdapter.destroyBannerAd");

			// Acts only if a banner view exists. It nulls bannerListener so that late callbacks go
			// nowhere, and clears bannerLoading so a pending timeout does nothing. The bannerView
			// field is kept, so the next startBannerAd reuses it through reinitialize.
			if (bannerView != null) {
				bannerView.stop();
				bannerView.removeAllViews();
				ViewUtil.destroy(bannerView);
				bannerListener = null;
				bannerLoading = false;

			}
		} catch (Exception e) {

			Logger.exception(Thread.currentThread(), e);
		}

	}

	@Override
	public void resumeInterstitial() {

	}
	
	@Override
	public void internalStopBannerAd() {
		try {

			Logger.debug(Thread.currentThread(), "IgaworksAdapter.internalStopBannerAd");

			// Same teardown as destroyBannerAd. The view reference is kept, so the next start
			// reinitializes it instead of creating a new one.
			if (bannerView != null) {
				bannerView.stop();
				bannerView.removeAllViews();
				ViewUtil.destroy(bannerView);
				bannerListener = null;
				bannerLoading = false;

			}
		} catch (Exception e) {

			Logger.exception(Thread.currentThread(), e);
		}
	}
	
	/**
	 * Returns true when any part of the view overlaps the visible window frame below the action
	 * bar, because Rect.intersect succeeds on partial overlap. Any exception also returns true.
	 * Example: frame top 50 with a 100 px action bar gives a visible top of 150. A view spanning y
	 * 120 to 320 overlaps from 150 to 320, so the result is true.
	 */
	public boolean isViewFullyVisible(View myView) {
		try {

		if (myView == null) {
			return false;
	    } else if (!myView.isShown()) {
	        return false;
	    } else if (myView.getWindowVisibility() == View.GONE) {
	        return false;
	    }

	    Rect actualPosition = new Rect();
	    myView.getWindowVisibleDisplayFrame(actualPosition);

	    // Move the top of the visible frame below the action bar
	    Context context = myView.getContext();
	    int currentapiVersion = android.os.Build.VERSION.SDK_INT;

	    int offset = 0;
	    // getActionBar exists only from API 11 (HONEYCOMB), and only an Activity context can give
	    // an offset. Otherwise the offset stays 0.
	    if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
	        if (context instanceof Activity && ((Activity) context).getActionBar() != null) {
	            ActionBar actionBar = ((Activity) context).getActionBar();
	            offset = actionBar.getHeight();
	        }
	    }
	    actualPosition.top = actualPosition.top + offset;

	    // Get myView top left corner
	    int[] location = new int[2];
	    myView.getLocationInWindow(location);
	    int myViewLeftX = location[0];
	    int myViewTopY = location[1];
	    int myViewRightX = myViewLeftX + myView.getWidth();
	    int myViewBottomY = myViewTopY + myView.getHeight();
	    Rect myViewRect = new Rect(myViewLeftX, myViewTopY, myViewRightX, myViewBottomY);

	    // Zero-width or zero-height views never count as visible, even when their position falls
	    // inside the frame.
	    if (myView.getWidth() == 0 || myView.getHeight() == 0) {
	        return false;
	    }

	    // intersect also shrinks actualPosition to the overlap, but only the boolean result is
	    // used here.
	    if (!actualPosition.intersect(myViewRect)) {
	        return false;
	    }
		}catch(Exception e) {
			return true;
		}
	    return true;
	}

	
}
