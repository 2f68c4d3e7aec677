/*
 * Base view for a templated ad: the constructor builds an AdOverlayLayout from the ad's layout
 * template and custom layout, then bindAd fills its keyed views with images, an embedded web view,
 * video, rating and labels, and picks enter and exit animations. Taps inside the overlay arrive as
 * messages on UiHandler, which opens links through handleAction and openLink, sends action
 * requests, or closes. Links open only after the attach-time listeners have seen the view visible,
 * because that sets lastShownTime; the same step also sends the bid request, starts view
 * animations and reports the impression. The ready flag gates all message handling, and close
 * clears it.
 */
package com.tnkfactory.ad.pub;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tnkfactory.ad.AdListener;
import com.tnkfactory.ad.Logger;
import com.tnkfactory.ad.pub.request.ActionRequest;
import com.tnkfactory.ad.pub.request.AdFetchCallback;
import com.tnkfactory.ad.pub.request.BidRequest;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

abstract class AdLayout extends RelativeLayout {

	/**
	 * Receives messages posted by the overlay. It holds the layout only weakly, so a pending
	 * message does not keep a discarded layout alive.
	 */
	static final class UiHandler extends Handler {
		private final WeakReference<AdLayout> layoutRef;
		UiHandler(AdLayout layout) {
			layoutRef = new WeakReference<AdLayout>(layout);
		}

		public final void handleMessage(Message msg) {
			AdLayout layout = layoutRef.get();
			if (layout == null) {
				return;
			}

			// ready is false after close or when the constructor could not build content, so late
			// messages do nothing.
			if (msg == null || !layout.ready) {
				return;
			}

			switch (msg.what) {
			case AdListener.CLOSE_SIMPLE:
				layout.close(AdListener.CLOSE_SIMPLE, true);
				break;

			case AdListener.CLOSE_EXIT:
				layout.close(AdListener.CLOSE_EXIT, true);
				break;

			// Code 1 uses the ad's own link URL, while code 9 carries its own URL string in obj;
			// in both cases arg1 is the link type later passed to openLink.
			case 1:
				layout.handleAction(msg.arg1, layout.ad.linkUrl);
				break;

			case 9:
				layout.handleAction(msg.arg1, (String) msg.obj);
				break;

			// Opens the store URL directly, without the visibility and delay checks that
			// handleAction applies.
			case 8: {
				if (layout.ad.storeUrl != null) {
					AdLinkUtils.openLink(layout.getContext(), layout.ad.storeUrl, false);
				}
			} break;

			default: {
				// message codes above 100 carry an action id
				int actionId = msg.what - 100;
				// Example: what 200 gives action id 100, the only id whose result is awaited. The
				// callback passes the returned code to the listener's onVerified, or
				// VIDEO_VERIFY_FAILED_ERROR when the result is null or the request fails.
				if (actionId == 100) {
					ActionRequest req = new ActionRequest(layout.getContext(), layout.ad);
					req.send(actionId, layout.params, new AdFetchCallback() {
						public void onSuccess(Object result) {
							Integer errCode = (Integer) result;
							if (errCode == null) {
								errCode = AdListener.VIDEO_VERIFY_FAILED_ERROR;
							}

							ViewListener l = layout.listener;
							if (l != null) {
								l.onVerified(errCode);
							}
						}
						public void onFailure(Throwable ex) {
                            Logger.e(DevConfig.decode("853b41b3fb439e79b3686c4a32fc75a38fd407102a4288861e61be7a1aea85373858cb55b88d6cef0d389448fb0149") + ex.toString());
							ViewListener l = layout.listener;
							if (l != null) {
								l.onVerified(AdListener.VIDEO_VERIFY_FAILED_ERROR);
							}
						}
					});
					// busy is cleared as soon as the request is sent, not when the callback runs;
					// bindAd sets it when the ad requires verified play.
					layout.busy = false;
				} else {
					ActionRequest req = new ActionRequest(layout.getContext(), layout.ad);
					// Other action ids are sent with no callback, so their outcome is not observed
					// here.
					req.send(actionId, layout.params, null);
				}
			}
			}
		}
	}

	/**
	 * Lets a host show a view over the ad; when one is set, handleAction hands it a click mask
	 * instead of opening the link at once.
	 */
	public static interface ViewSink {
		void display(View v);
	}

	/**
	 * Created only after a successful build, so it stays null for a layout that is not ready.
	 */
	protected Handler handler = null;

	protected ViewListener listener = null;
	protected Animation enterAnimation = null;
	protected Animation exitAnimation = null;

	protected AdContent ad = null;
	protected boolean busy = false;
	/**
	 * Time in milliseconds when the view was first found visible; 0 means never shown, and
	 * handleAction then ignores every tap.
	 */
	long lastShownTime = 0L;
	AdOverlayLayout content = null;
	/**
	 * Extra parameters sent with every action request and added to the links built in openLink.
	 */
	Map<String, Object> params = null;
	boolean ready = false;
	ViewSink overlay = null;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
	private ViewTreeObserver.OnScrollChangedListener scrollListener = null;

	/**
	 * @param context
	 * @param width
	 *            너비
	 * @param height
	 *            높이
	 * @param ad
	 *            광고 정보
	 */
	protected AdLayout(Context context, int width, int height, AdContent ad, boolean soundOn) {
		super(context);
		try {
			JSONObject layoutTemplate = ad.layoutTemplate;
			JSONObject customLayout = ad.customLayout;
			JSONArray imageList = ad.imageList;
			int layoutStyle = ad.layoutStyle;

			// Content is built only when both the template and the custom layout exist; otherwise
			// content stays null and the layout is left not ready.
			if (layoutTemplate != null && customLayout != null) {
				LayoutBuilder builder = new LayoutBuilder(layoutTemplate, customLayout, imageList, soundOn);
				AdOverlayLayout adoverlay = null;
				JSONObject templateObj = builder.rootTemplate;
				if (templateObj != null) {
					// The root template is built at the requested size and wrapped together with
					// the builder's close, exit, tap, control and event views, slots, animations,
					// ids and edges, at full width and content height.
					View adView = builder.buildView(context, width, height, templateObj, -1);
					if (adView != null) {
						adoverlay = new AdOverlayLayout(context, adView, builder.closeViews, builder.exitViews,
								builder.tapViews, builder.controlViews, builder.eventViews, builder.slots,
								builder.animations, builder.viewIds, builder.edges, layoutStyle);
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						adoverlay.setLayoutParams(layoutParams);
					}
				}
				content = adoverlay;
			}

			// Returning here skips bindAd and the handler, so nothing in the overlay can send
			// messages.
			if (content == null) {
				ready = false;
				return;
			}
			ready = true;

			addView(content);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while building leaves the layout not ready and returns before bindAd, so
			// no handler is created.
			ready = false;
			return;
		}
		// The handler is created and given to the content last, so no message can arrive before
		// the ad is bound.
		bindAd(ad);

		handler = new UiHandler(this);
		content.setHandler(handler);
	}
	
	/**
	 * Records the URL as the ad's link, then opens it only if the view has been shown and
	 * clickDelay milliseconds have passed since. Example: with the view shown at 10,000 and
	 * clickDelay 500, a tap at 10,300 is ignored and one at 10,600 opens the link.
	 */
	private void handleAction(int action, String url) {
		if (url == null) {
			Logger.e("error #2103");
			return;
		}

		// The URL is stored even when the tap is then ignored, so openLink, which reads
		// ad.linkUrl, always uses the latest one.
		ad.linkUrl = url;

		if (lastShownTime == 0L) {
			return;
		}

		if (System.currentTimeMillis() - lastShownTime < ad.clickDelay) {
			return;
		}

		// With an overlay sink, the link opens only when the user clicks the mask that the sink
		// displays.
		if (overlay != null) {
			TextView mask = new TextView(getContext());
			mask.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View view) {
					openLink(action);
				}
			});
			overlay.display(mask);
		} else {
			openLink(action);
		}
	}

	/**
	 * Stores the ad and chooses its animations, then fills the content's views by key; keys with
	 * no matching view are skipped.
	 */
	private void bindAd(AdContent ad) {
		this.ad = ad;

		int style = ad.animationStyle;
		// Style 0 picks a style from 1 to 9 from the clock. Example: a time of 1,234,567 ms gives
		// 1,234,567 % 9 = 1, so style 2, a 200 ms fade-in.
		if (style == 0) {
			style = (int) (System.currentTimeMillis() % 9) + 1;
		}

		Animation[] anims = new Animation[] { null, null };
		// Style 1, or any value outside 1 to 9, leaves no enter animation; the exit animation
		// comes from AnimationFactory whatever the style.
		switch (style) {
		case 1:
			break;
		case 2: {
			AlphaAnimation anim = new AlphaAnimation(0, 1);
			anim.setDuration(200);
			anims[0] = anim;
		}
			break;
		case 3: {
			anims[0] = AnimationFactory.zoomIn();
		}
			break;
		case 4: {
			anims[0] = AnimationFactory.bungee();
		}
			break;
		case 5: {
			anims[0] = AnimationFactory.rotateIn();
		}
			break;
		case 6: {
			anims[0] = AnimationFactory.spinIn();
		}
			break;
		case 7: { // spin
			RotateAnimation anim2 = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			ScaleAnimation anim3 = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			AnimationSet aset = new AnimationSet(false);
			aset.addAnimation(anim2);
			aset.addAnimation(anim3);
			aset.setDuration(500);
			anims[0] = aset;
		}
			break;
		case 8: { // zoom in with fade in
			ScaleAnimation anim2 = new ScaleAnimation(0.2f, 1, 0.2f, 1, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			AlphaAnimation anim3 = new AlphaAnimation(0, 1);
			AnimationSet aset = new AnimationSet(false);
			aset.addAnimation(anim2);
			aset.addAnimation(anim3);
			aset.setDuration(300);
			anims[0] = aset;
		}
			break;
		case 9: { // zoom out
			ScaleAnimation anim2 = new ScaleAnimation(2f, 1, 2f, 1, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			AlphaAnimation anim3 = new AlphaAnimation(0, 1);
			AnimationSet aset = new AnimationSet(false);
			aset.addAnimation(anim2);
			aset.addAnimation(anim3);
			aset.setDuration(300);
			anims[0] = aset;
		}
			break;
		}
		anims[1] = AnimationFactory.exitAnimation(style);

		enterAnimation = anims[0];
		exitAnimation = anims[1];

		AdOverlayLayout content = this.content;
		if (content == null) {
			return;
		}

		// Each image resource is matched to a view by its key: ImageViews get the normal bitmap,
		// and other views get it as their background.
		for (String idx : ad.images.keySet()) {
			AdImage resource = ad.images.get(idx);
			if (resource == null) {
				continue;
			}
			Bitmap bmNormal = resource.normal;
			Bitmap bmPressed = resource.pressed;
			View aview = content.findView(idx);
			if (aview instanceof ImageView) {
				if (bmNormal == null) {
					continue;
				}
				ImageView imageView = (ImageView) aview;

				// A MATRIX scale type is replaced by one chosen from aspect ratios: a wide view
				// (ratio above 1) crops a wider image and fits a narrower one, and a tall or
				// square view does the reverse. Example: a 300x100 view (3.0) crops a 400x100
				// image (4.0) but fits a 200x100 one (2.0).
				if (imageView.getScaleType() == ImageView.ScaleType.MATRIX) {
					double imageRatio = (double) bmNormal.getWidth() / bmNormal.getHeight();
					double viewRatio = (double) imageView.getLayoutParams().width
							/ imageView.getLayoutParams().height;
					if (viewRatio > 1) {
						if (imageRatio > viewRatio) {
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						} else {
							imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						}
					} else {
						if (imageRatio > viewRatio) {
							imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						} else {
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						}
					}
				}

				imageView.setImageBitmap(bmNormal);
				// For this one key, the bitmap is also passed to applyEdgeColors on the content.
				if (DevConfig.decode("c77c089be85694").equals(idx)) {
					content.applyEdgeColors(bmNormal);
				}
			} else if (aview != null) {
				Resources res = aview.getContext().getResources();
				Drawable drawable = null;
				if (bmNormal != null) {
					// Without a pressed bitmap the view gets a plain bitmap background. With one,
					// a state list shows the pressed bitmap while a ToggleButton is checked, or
					// while any other view is pressed.
					if (bmPressed == null) {
						drawable = new BitmapDrawable(res, bmNormal);
					} else {
						if (aview instanceof ToggleButton) {
							StateListDrawable stateDrawable = new StateListDrawable();
							stateDrawable.addState(new int[] { android.R.attr.state_checked },
									new BitmapDrawable(res, bmPressed));
							// The empty state set is added last because a state list uses its
							// first matching entry, so this entry only serves as the fallback.
							stateDrawable.addState(new int[] {}, new BitmapDrawable(res, bmNormal));
							drawable = stateDrawable;
						} else {
							StateListDrawable stateDrawable = new StateListDrawable();
							stateDrawable.addState(new int[] { android.R.attr.state_pressed },
									new BitmapDrawable(res, bmPressed));
							stateDrawable.addState(new int[] {}, new BitmapDrawable(res, bmNormal));

							drawable = stateDrawable;
						}
					}
                    aview.setBackground(drawable);
				} else {
					// A key with no normal bitmap clears the view's background.
					aview.setBackground(null);
				}
			}
		}

		// The ad's web view is added to a container chosen by ad type and fills it. Only types 4
		// and 5 have a container, and the web view is added only if that view is a ViewGroup.
		if (ad.webView != null) {
			View viewAdMob = null;
			switch (ad.adType) {
			case 4:
				viewAdMob = content.findView(DevConfig.decode("c77c0982e45d"));
				break;
			case 5:
				viewAdMob = content.findView(DevConfig.decode("c77c0c84e85895"));
				break;
			}
			if (viewAdMob instanceof ViewGroup) {
				ViewGroup.LayoutParams adLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				ad.webView.setLayoutParams(adLayoutParams);

				((ViewGroup) viewAdMob).addView(ad.webView);
			}
		}

		// When verifyPlay is set, busy is set too; UiHandler clears it when it sends action 100.
		if (ad.mediaPath != null) {
			VideoControlView vcv = getVideoView();
			if (vcv != null) {
				vcv.setAutoStart(ad.autoPlay == 1);
				vcv.setMediaPath(ad.mediaPath);
				if (ad.verifyPlay == 1) {
					busy = true;
					vcv.verifyOnPlay = true;
				}
				if (ad.muteStart == 1) {
					vcv.setMuteOnStart(true);
				}
			}
		}

		// A video id goes to a VideoPlayerView with the same autoPlay setting; any other view
		// under that key is left alone.
		if (ad.youtubeId != null) {
			View aview = content.findView(DevConfig.decode("c77c1899fc458469f6"));
			if (aview instanceof VideoPlayerView) {
				VideoPlayerView vpv = (VideoPlayerView) aview;
				vpv.setAutoStart(ad.autoPlay == 1);
				vpv.setYoutubeId(ad.youtubeId);
			}
		}

		// A rating above 0 is shown in two views, each of which may be a RatingView or a TextView;
		// a rating of 0 or less leaves both untouched.
		if (ad.rating > 0f) {
			View aview = content.findView(DevConfig.decode("c77c1397fd589f6c"));
			if (aview instanceof RatingView) {
				((RatingView) aview).setRating(ad.rating);
			} else if (aview instanceof TextView) {
				((TextView) aview).setText(String.valueOf(ad.rating));
			}

			aview = content.findView(DevConfig.decode("c86d0c84e8459865f4"));
			if (aview instanceof TextView) {
				((TextView) aview).setText(String.valueOf(ad.rating));
			} else if (aview instanceof RatingView) {
				((RatingView) aview).setRating(ad.rating);
			}
		}

		// The title and the action text each go to two possible views; a null label leaves its
		// views as they are.
		setLabelText(ad.title, DevConfig.decode("c77c159ffd5d94"));
		setLabelText(ad.title, DevConfig.decode("c77c159ffd5d9439"));
		setLabelText(ad.description, DevConfig.decode("c77c0593fa52"));
		setLabelText(ad.subDescription, DevConfig.decode("c77c0593fa52c3"));
		setLabelText(ad.actionText , DevConfig.decode("c77c0282e8"));
		setLabelText(ad.actionText , DevConfig.decode("c77c0282e803"));
	}

	/**
	 * Sets text only when the label is non-null and the keyed view is a TextView.
	 */
	private void setLabelText(String label, String viewKey) {
		if (label != null) {
			View aview = content.findView(viewKey);
			if (aview instanceof TextView) {
				((TextView) aview).setText(label);
			}
		}
	}

	/**
	 * Builds the final link from the ad id, the stored link URL, the tracking id, the link type
	 * and params, opens it, and then tells the listener about the click.
	 */
	private void openLink(int linkType) {
		String link = AdLinkUtils.buildLink(ad.adId, ad.linkUrl, ad.trackingId, linkType, params);
		AdLinkUtils.openLink(getContext(), link, true);
		ViewListener l = listener;
		if (l != null) {
			l.onClicked();
		}
	}

	/**
	 * Detaches both visibility listeners and nulls them, so onAttachedToWindow registers fresh
	 * ones the next time the view is attached.
	 */
	private void removeListeners() {
		if (layoutListener != null) {
			getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
			layoutListener = null;
		}
		if (scrollListener != null) {
			getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
			scrollListener = null;
		}
	}

	/**
	 * Returns null when the video view is missing or is not a VideoControlView.
	 */
	protected final VideoControlView getVideoView() {
		View aview = content.findView(DevConfig.decode("c77c179fed549e"));
		if (aview instanceof VideoControlView) {
			return (VideoControlView) aview;
		}
		return null;
	}

	protected final void notifyEvent(int event) {
		ViewListener l = listener;
		if (l != null) {
			l.onEvent(event);
		}
	}

	/**
	 * Stops the view animations started at first display, then clears ready so that UiHandler
	 * ignores later messages.
	 */
	protected void close(int code, boolean anim) {
		AdOverlayLayout content = this.content;
		for (String idx : content.animations.keySet()) {
			View view = content.findView(idx);
			if (view == null) {
				continue;
			}

			view.clearAnimation();
		}

		ready = false;
	}

	public final void setListener(ViewListener l) {
		listener = l;
	}

	protected void onShown() {
	}

	protected final void show() {

		setFocusableInTouchMode(true);
		setFocusable(true);
		// With an enter animation, focus and onShown are delayed by its duration so they run once
		// it ends; otherwise both happen at once.
		if (enterAnimation != null) {
			postDelayed(new Runnable() {
				public void run() {
					requestFocus();
					onShown();
				}
			}, enterAnimation.getDuration());
			startAnimation(enterAnimation);
		} else {
			requestFocus();
			onShown();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Registers a layout listener and a scroll listener. Whichever first finds the view
		// visible runs the first-display steps and removes both, so the steps are not repeated
		// while the view stays attached.
		if (layoutListener == null) {
			layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				public final void onGlobalLayout() {
					if (DisplayInfo.isVisible(AdLayout.this, true)) {
						// Both listeners are removed first so that no later layout or scroll pass
						// repeats these steps.
						removeListeners();

						// Setting lastShownTime here is what allows handleAction to open links,
						// and clickDelay counts from this moment.
						lastShownTime = System.currentTimeMillis();

						BidRequest req = new BidRequest(getContext(), ad);
						req.send();

						content.scheduleActions();

						// start the configured animation of each visible view
						for (String idx : content.animations.keySet()) {
							View view = content.findView(idx);
							if (view == null || view.getVisibility() != View.VISIBLE) {
								continue;
							}
							String type = content.animations.get(idx);
							Animation anim = null;
							if (type != null) {
								// Names are trimmed; null or unknown names start nothing. "shrink"
								// pulses between full and half size around the center every
								// second. "blink" and "shake" wait 2 seconds, then either fade out
								// over 500 ms or swing up to 10 pixels sideways in 7 cycles per
								// 700 ms, repeating forever.
								switch (type.trim()) {
								case "shrink":
									anim = new ScaleAnimation(1, 0.5f, 1, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f,
											Animation.RELATIVE_TO_SELF, 0.5f);
									anim.setDuration(1000);
									anim.setRepeatCount(Animation.INFINITE);
									anim.setRepeatMode(Animation.REVERSE);
									anim.setInterpolator(new AccelerateInterpolator(4f));
									break;
								case "blink":
									anim = new AlphaAnimation(1, 0);
									anim.setDuration(500);
									anim.setRepeatCount(Animation.INFINITE);
									anim.setFillAfter(true);
									anim.setStartOffset(2000);
									anim.setInterpolator(new AccelerateInterpolator(2f));
									break;
								case "shake":
									anim = new TranslateAnimation(0, 10, 0, 0);
									anim.setDuration(700);
									anim.setRepeatCount(Animation.INFINITE);
									anim.setRepeatMode(Animation.REVERSE);
									anim.setInterpolator(new CycleInterpolator(7f));
									anim.setFillAfter(true);
									anim.setStartOffset(2000);
									break;
								}
							}
							if (anim != null) {
								view.startAnimation(anim);
							}
						}

						ViewListener l = listener;
						if (l != null) {
							// The impression is reported last, after the bid request and the
							// animations have started.
							l.onImpression();
						}
					}
				}
			};
			getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		}

		if (scrollListener == null) {
			scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
				public final void onScrollChanged() {
					// Runs the same first-display steps as the layout listener, so a scroll that
					// brings the view into sight also counts.
					if (DisplayInfo.isVisible(AdLayout.this, true)) {
						removeListeners();

						lastShownTime = System.currentTimeMillis();

						BidRequest req = new BidRequest(getContext(), ad);
						req.send();

						content.scheduleActions();

						// start the configured animation of each visible view
						for (String idx : content.animations.keySet()) {
							View view = content.findView(idx);
							if (view == null || view.getVisibility() != View.VISIBLE) {
								continue;
							}
							String type = content.animations.get(idx);
							Animation anim = null;
							if (type != null) {
								switch (type.trim()) {
								case "shrink":
									anim = new ScaleAnimation(1, 0.5f, 1, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f,
											Animation.RELATIVE_TO_SELF, 0.5f);
									anim.setDuration(1000);
									anim.setRepeatCount(Animation.INFINITE);
									anim.setRepeatMode(Animation.REVERSE);
									anim.setInterpolator(new AccelerateInterpolator(4f));
									break;
								case "blink":
									anim = new AlphaAnimation(1, 0);
									anim.setDuration(500);
									anim.setRepeatCount(Animation.INFINITE);
									anim.setFillAfter(true);
									anim.setStartOffset(2000);
									anim.setInterpolator(new AccelerateInterpolator(2f));
									break;
								case "shake":
									anim = new TranslateAnimation(0, 10, 0, 0);
									anim.setDuration(700);
									anim.setRepeatCount(Animation.INFINITE);
									anim.setRepeatMode(Animation.REVERSE);
									anim.setInterpolator(new CycleInterpolator(7f));
									anim.setFillAfter(true);
									anim.setStartOffset(2000);
									break;
								}
							}
							if (anim != null) {
								view.startAnimation(anim);
							}
						}

						ViewListener l = listener;
						if (l != null) {
							l.onImpression();
						}
					}
				}
			};
			getViewTreeObserver().addOnScrollChangedListener(scrollListener);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unregistering here means a view detached before it was ever seen keeps no listeners, and
		// a later attach starts the visibility check over.
		removeListeners();
	}
}
