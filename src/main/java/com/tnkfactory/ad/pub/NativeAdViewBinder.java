/*
 * Binds a loaded native ad to a ViewGroup the app supplies, fills the child views named by a
 * NativeAdLayout, and reports one impression plus clicks. load fetches the ad and moves state from
 * 0 through 1 to 2. bindTo may be called before or after load, and whichever finishes second runs
 * bindViews. After a successful bind the ad is counted at once if it is already visible; otherwise
 * layout, global-layout and scroll listeners wait until it is, and trackImpression removes them.
 * Clicks from view listeners, gesture taps or the web view's ClickHandler all go through
 * onAdClicked and handleClick, which check state, binding and a minimum delay after the
 * impression.
 */
package com.tnkfactory.ad.pub;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.tnkfactory.ad.AdError;
import com.tnkfactory.ad.AdItem;
import com.tnkfactory.ad.Logger;
import com.tnkfactory.ad.NativeAdItem;
import com.tnkfactory.ad.pub.request.AdFetchCallback;
import com.tnkfactory.ad.pub.request.BidRequest;
import com.tnkfactory.ad.pub.request.PopupPageLoader;
import com.tnkfactory.ad.pub.request.UrlPingTask;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * 네이티브 광고 View에 바인딩하는 클래스
 */
public final class NativeAdViewBinder extends BaseAdController {

    /**
     * Tag put on the banner or web view that createAdView injects, so that createAdView and
     * clearViews can find and remove that view again. Its value is fixed when the class loads and
     * is shared by every binder.
     */
    private static final String viewTag = String.valueOf(System.currentTimeMillis());
    /**
     * Keeps at most one binder per ViewGroup, so bindTo can take a group away from its previous
     * binder. The weak keys let a discarded view be garbage-collected without an explicit unbind.
     */
    private static final WeakHashMap<View, NativeAdViewBinder> boundViews = new WeakHashMap<>();

    private NativeAdItem adItem;
    /**
     * Time in milliseconds when the ad was first seen as visible; 0 means not yet. It makes
     * trackImpression fire once, and handleClick measures the click delay from it.
     */
    private long impressionTime = 0;
    private View.OnLayoutChangeListener layoutListener = null;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = null;
    private ViewTreeObserver.OnScrollChangedListener scrollListener = null;

    /**
     * The group set by bindTo. It is null while unbound, and every listener, bind and click path
     * checks for that.
     */
    private ViewGroup boundGroup = null;
    private NativeAdLayout layoutIds = null;

    public NativeAdViewBinder(AdItem adItem, String placementId) {
        super(placementId);
        this.adItem = (NativeAdItem)adItem;
    }

    @Override
    public final void load(final Context context) {
        // Both failure paths return before state is touched, so a rejected call leaves an earlier
        // load untouched.
        if (!hasPlacementId()) {
            // no placement id
            notifyFailed(adItem, AdError.FAIL_NO_PLACEMENT_ID);
            return;
        }
        // Any state other than 0 is rejected: state 1 means a fetch is running and state 2 means
        // an ad is held. A failed fetch resets state to 0, so load can be retried.
        if (state != 0) {
            // already loaded
            notifyFailed(adItem, AdError.FAIL_DUP_LOAD);
            return;
        }

        this.state = 1;

        // Listeners left from an earlier bind are dropped so that none of them can fire while the
        // new fetch runs.
        removeListeners();

        final AdFetchCallback adFetchCallback = new AdFetchCallback(){
            @Override
            public final void onLoaded(Object result) {
                AdContent adContent = (AdContent) result;
                NativeAdViewBinder.this.adContent = adContent;

                // A null result or a failed result counts as no ad. State goes back to 0 so load
                // may be called again.
                if (adContent == null || adContent.failed) {
                    state = 0;
                    AdError error = (adContent == null) ?
                            AdError.FAIL_NO_AD : adContent.toAdError();
                    notifyFailed(adItem, error);
                } else {
                    state = 2;

                    notifyLoaded(adItem);

                    // bindTo was called before the fetch finished: it only recorded the group and
                    // layout. The binding and the impression check therefore happen here.
                    if (boundGroup != null) {
                        // If bindViews returns false, for example because the layout is disabled
                        // or no ad view could be made, no impression is tracked and no listeners
                        // are attached.
                        if (bindViews()) {
                            if (DisplayInfo.isViewVisible(boundGroup, false)) {
                                trackImpression();
                            } else {
                                attachListeners();
                            }
                        }
                    }
                }
            }

            @Override
            public final void onError(Throwable e) {
                state = 0;

                Logger.e("error #2201 : " + e.toString());

                notifyFailed(adItem, AdError.FAIL_SYSTEM);
            }
        };

        PopupPageLoader popupPageLoader = new PopupPageLoader(context);
        popupPageLoader.loadPage(placementId, 2, adFetchCallback);
    }

    @Override
    public final void bindTo(ViewGroup viewGroup, NativeAdLayout layout) {
        if (viewGroup == null) {
            return;
        }

        // Entries exist only for groups handed to bindTo. A second call with the same group and
        // binder does nothing, so repeated binds from list adapters are cheap.
        NativeAdViewBinder old = boundViews.get(viewGroup);
        if (old != null) {
            if (old == this) {
                // already bound
                return;
            } else {
                // clear an older binder
                old.unbind();
            }
        }

        // Order matters here. The previous owner is unbound first and this binder then releases
        // its own previous group, both before the put below. Otherwise their boundViews.remove
        // calls could delete the new mapping for viewGroup.
        unbind();

        boundViews.put(viewGroup, this);

        boundGroup = viewGroup;
        layoutIds = layout;

        // If the ad has not loaded yet, only the group and layout are stored; the load callback
        // finishes the binding later.
        if (state == 2) {
            if (bindViews()) {
                if (DisplayInfo.isViewVisible(boundGroup, false)) {
                    trackImpression();
                } else {
                    attachListeners();
                }
            }
        }
    }

    /**
     * 광고가 로드되었으면 화면에 보이기 시작한 시간을 체크한다.
     * 리스너를 해제한다.
     */
    private void trackImpression() {
        // The impressionTime guard makes this idempotent. The layout, global-layout and scroll
        // listeners may each call it, but the bid request and reportImpression go out once per
        // binder.
        if (impressionTime > 0 || state != 2 || boundGroup == null) {
            return;
        }

        impressionTime = System.currentTimeMillis();

        // Once the impression is counted, no listener is needed, so all three are detached here.
        removeListeners();

        // bid reporter
        new BidRequest(boundGroup.getContext(), adContent).send();

        reportImpression(adItem);
    }

    private void attachListeners() {
        if (state != 2 || boundGroup == null) {
            return;
        }

        // After an impression is counted, no listeners are added again, even if the group is
        // re-bound.
        if (impressionTime <= 0) {
            // 광고가 아직 보이지 않았음
            if (layoutListener == null) {
                // layoutListener being null is taken as the sign that nothing is attached yet, so
                // the scroll listeners are added only together with it.
                addLayoutListener(boundGroup);

                addScrollListeners(boundGroup);
            }
        }
    }

    private void removeListeners() {
        if (boundGroup == null) {
            return;
        }
        removeLayoutListener(boundGroup);
        removeScrollListeners(boundGroup);
    }

    /**
     * clearViews needs boundGroup to look up the child views, so it must run before boundGroup is
     * set to null below.
     */
    private void unbind() {
        removeListeners();
        clearViews();

        if (boundGroup != null) {
            boundViews.remove(boundGroup);
        }
        boundGroup = null;
    }

    private void addLayoutListener(final View adLayout) {
        if (adLayout == null) {
            return;
        }

        if (layoutListener == null) {
            layoutListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // This check passes false to isViewVisible, while the scroll and global-layout
                    // listeners pass true. The listener does not remove itself; trackImpression
                    // removes it.
                    if (DisplayInfo.isViewVisible(v, false)) {
                        trackImpression();
                    }
                }
            };
            adLayout.addOnLayoutChangeListener(layoutListener);
        }
    }

    private void addScrollListeners(final View adLayout) {
        if (adLayout == null) {
            return;
        }

        if (globalLayoutListener == null) {
            globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The scroll listeners are removed before trackImpression. If trackImpression
                    // returns early, the layout listener stays attached.
                    if (DisplayInfo.isViewVisible(adLayout, true)) {
                        removeScrollListeners(adLayout);
                        trackImpression();
                    }
                }
            };
            adLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }
        if (scrollListener == null) {
            scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (DisplayInfo.isViewVisible(adLayout, true)) {
                        removeScrollListeners(adLayout);
                        trackImpression();
                    }
                }
            };
            adLayout.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
    }

    private void removeLayoutListener(final View adLayout) {
        if (adLayout == null) {
            return;
        }

        if (layoutListener != null) {
            adLayout.removeOnLayoutChangeListener(layoutListener);
            layoutListener = null;
        }
    }

    private void removeScrollListeners(final View adLayout) {
        if (adLayout == null) {
            return;
        }

        if (globalLayoutListener != null) {
            adLayout.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            globalLayoutListener = null;
        }
        if (scrollListener != null) {
            adLayout.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            scrollListener = null;
        }
    }

    /**
     * The ping starts before handleClick runs its checks, so the ping is sent even when the click
     * itself is then ignored.
     */
    private void onAdClicked() {
        if (adContent.pingUrl != null) {
            // PING 요청
            new UrlPingTask(adContent.pingUrl).start();
        }
        // 광고 클릭 처리
        handleClick(adContent.clickUrl);
    }

    private void handleClick(String clickUrl) {

        if (clickUrl == null) {
            return;
        }

        if (state != 2) {
            return;
        }
        // A click counts only after an impression and while a group is bound. Without a group
        // there is no Context to open the URL with.
        if (impressionTime == 0 || boundGroup == null) {
            return;
        }
        // clickInterval is compared with milliseconds. For example, with clickInterval 1000 a tap
        // 400 ms after the impression returns here, while a tap at 1200 ms goes on to open the URL
        // and report the click.
        long elapsedTime = System.currentTimeMillis() - impressionTime;
        // 노출 직후 너무 빠른 클릭은 무시
        if (elapsedTime < adContent.clickInterval) {
            return;
        }

        String campaignId = adContent.campaignId;
        String trackingUrl = adContent.clickTrackingUrl;
        clickUrl = AdLinkUtils.buildClickUrl(
            campaignId, clickUrl, trackingUrl, sessionId
        );
        Context context = boundGroup.getContext();

        // 클릭처리
        AdLinkUtils.openUrl(context, clickUrl, true);

        reportClick(adItem);
    }

    /**
     * Undoes bindViews on the same views: it blanks texts and images, removes the injected ad view
     * and detaches click and touch listeners. It runs only while layoutIds is set, which bindTo
     * assigns together with boundGroup.
     */
    private void clearViews() {
        if (layoutIds == null) {
            return;
        }

        if (layoutIds.hasTitle) {
            View view = boundGroup.findViewById(layoutIds.titleId);
            if (view instanceof TextView) {
                ((TextView)view).setText("");
            }
        }
        if (layoutIds.hasBody) {
            View view = boundGroup.findViewById(layoutIds.bodyId);
            if (view instanceof TextView) {
                ((TextView)view).setText("");
            }
        }
        if (layoutIds.hasCta) {
            View view = boundGroup.findViewById(layoutIds.ctaId);
            if (view instanceof TextView) {
                ((TextView)view).setText("");
            }
        }
        if (layoutIds.hasIcon) {
            View view = boundGroup.findViewById(layoutIds.iconId);
            if (view instanceof ImageView) {
                ((ImageView)view).setImageBitmap(null);
            }
        }
        if (layoutIds.hasSummary) {
            View view = boundGroup.findViewById(layoutIds.summaryId);
            if (view instanceof TextView) {
                ((TextView)view).setText("");
            }
        }
        if (layoutIds.hasMainImage) {
            View view = boundGroup.findViewById(layoutIds.mainImageId);
            if (view instanceof ImageView) {
                ((ImageView)view).setImageBitmap(null);
            }
        }
        if (layoutIds.hasAdvertiser) {
            View view = boundGroup.findViewById(layoutIds.advertiserId);
            if (view instanceof TextView) {
                ((TextView)view).setText("");
            }
        }
        if (layoutIds.hasCover) {
            View view = boundGroup.findViewById(layoutIds.coverId);
            if (view instanceof ImageView) {
                ((ImageView)view).setImageBitmap(null);
                view.setOnClickListener(null);
            }
        }

        // 광고가 아직 로드되지 않았으면 adContent가 없음
        if (adContent != null && adContent.rating > 0 ) {
            if (layoutIds.hasBackground) {
                View view = boundGroup.findViewById(layoutIds.backgroundId);
                if (view != null) {
                    view.setBackground(null);
                }
            }
            if (layoutIds.hasRating) {
                View view = boundGroup.findViewById(layoutIds.ratingId);
                if (view instanceof TextView) {
                    ((TextView)view).setText("");
                }
            }
        }

        // ad view 지우기
        View adContainer = boundGroup.findViewById(layoutIds.containerId);
        if (adContainer instanceof ViewGroup) {
            View adView = adContainer.findViewWithTag(viewTag);
            if (adView != null) {
                ((ViewGroup) adContainer).removeView(adView);
            }
        }

        // Both the click listeners and the touch listeners set when clickMode is not 0 are
        // cleared.
        for (int clickableId : layoutIds.clickableIds) {
            View clickableView = boundGroup.findViewById(clickableId);
            if (clickableView != null) {
                clickableView.setOnClickListener(null);
                clickableView.setOnTouchListener(null);
            }
        }

        // With layoutIds null, bindViews returns false until bindTo supplies a layout again.
        layoutIds = null;
    }

    /**
     * Returns true only when an ad view was injected into the container. Text and image fields are
     * filled before that step, so they stay filled even when this returns false.
     */
    private boolean bindViews() {
        if (state != 2 || boundGroup == null
                || layoutIds == null || !layoutIds.enabled) {
            return false;
        }

        if (layoutIds.hasTitle) {
            View view = boundGroup.findViewById(layoutIds.titleId);
            if (view instanceof TextView) {
                ((TextView)view).setText(adContent.titleText);
            }
        }
        if (layoutIds.hasBody) {
            View view = boundGroup.findViewById(layoutIds.bodyId);
            if (view instanceof TextView) {
                ((TextView)view).setText(adContent.bodyText);
            }
        }
        if (layoutIds.hasCta) {
            View view = boundGroup.findViewById(layoutIds.ctaId);
            if (view instanceof TextView) {
                ((TextView)view).setText(adContent.ctaText);
            }
        }
        if (layoutIds.hasIcon) {
            View view = boundGroup.findViewById(layoutIds.iconId);
            if (view instanceof ImageView) {
                ((ImageView)view).setImageBitmap(adContent.loadIcon());
            }
        }
        if (layoutIds.hasSummary) {
            View view = boundGroup.findViewById(layoutIds.summaryId);
            if (view instanceof TextView) {
                ((TextView)view).setText(adContent.summaryText);
            }
        }
        if (layoutIds.hasMainImage) {
            View view = boundGroup.findViewById(layoutIds.mainImageId);
            if (view instanceof ImageView) {
                ((ImageView)view).setImageBitmap(adContent.loadMainImage());
            }
        }
        if (layoutIds.hasAdvertiser) {
            View view = boundGroup.findViewById(layoutIds.advertiserId);
            if (view instanceof TextView) {
                ((TextView)view).setText(adContent.advertiserText);
            }
        }
        if (layoutIds.hasCover) {
            View view = boundGroup.findViewById(layoutIds.coverId);
            if (view instanceof ImageView) {
                ((ImageView)view).setImageBitmap(adContent.loadCover());

                // Cover 이미지에 랜딩 URL로 연결되는 처리를 미리 설정
                if (adContent.landingUrl != null) {
                    // Unlike the other clickable views, the cover opens landingUrl directly. This
                    // skips the ping, the delay check and reportClick.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // click to the landing URL directly
                            Context context = v.getContext();
                            AdLinkUtils.openUrl(context, adContent.landingUrl, false);
                        }
                    });
                }
            }
        }

        // Rating is applied only when it is above 0, for example a rating of 4 sets the rating
        // text to "4". createBackground receives the same value.
        if (adContent.rating > 0) {
            if (layoutIds.hasBackground) {
                View view = boundGroup.findViewById(layoutIds.backgroundId);
                if (view != null) {
                    view.setBackground(layoutIds.createBackground(adContent.rating));
                }
            }
            if (layoutIds.hasRating) {
                View view = boundGroup.findViewById(layoutIds.ratingId);
                if (view instanceof TextView) {
                    ((TextView)view).setText(String.valueOf(adContent.rating));
                }
            }
        }

        View view = null;
        View adContainer = boundGroup.findViewById(layoutIds.containerId);
        // A missing container, or one that is not a ViewGroup, gets a warning and makes the bind
        // fail through the null check below.
        if (adContainer == null) {
            Logger.w(DevConfig.decode("e5770f82ec5f855dfa7a730337ea75be85ce431f2b50c68d5e"));
        } else if (adContainer instanceof ViewGroup) {
            view = createAdView((ViewGroup)adContainer);
        } else {
            Logger.w(DevConfig.decode("e5770f82ec5f855dfa7a730337ea75be85ce43186473c18c0770a5710af5e8"));
        }
        if (view == null) {
            return false;
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClicked();
            }
        };

        for (int clickableId : layoutIds.clickableIds) {
            View clickableView = boundGroup.findViewById(clickableId);
            if (clickableView != null) {
                // In clickMode 0 each view gets a plain click listener. Any other mode uses
                // ClickTouchListener, which reacts to a single tap up. In both cases the click
                // reaches onAdClicked.
                if (adContent.clickMode == 0) {
                    clickableView.setOnClickListener(clickListener);
                } else {
                    clickableView.setOnTouchListener( new ClickTouchListener(clickableView) );
                }
            }
        }

        return true;
    }

    private View createAdView(ViewGroup adContainer) {

        // A tagged view from an earlier bind is removed first, so re-binding the same container
        // never stacks two ad views.
        View removeView = adContainer.findViewWithTag(viewTag);
        if (removeView != null) {
            adContainer.removeView(removeView);
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
        Bitmap bmp = this.adContent.loadBanner();
        // A banner bitmap takes priority over HTML. If there is neither, null is returned and
        // bindViews fails.
        if (bmp != null) {
            // create an image view
            ImageView imageView = new ImageView(adContainer.getContext());
            imageView.setLayoutParams(params);
            imageView.setAdjustViewBounds(true);
            imageView.setImageBitmap(bmp);
            imageView.setTag(viewTag);
            adContainer.addView(imageView);
            return imageView;
        } else if (this.adContent.htmlBody != null) {
            // create an web view
            AdWebView webView = new AdWebView(adContainer.getContext());
            webView.setLayoutParams(params);
            webView.setTag(viewTag);
            // The web view reports clicks through a handler rather than calling the binder itself.
            // Click redirect is enabled only when a clickUrl exists.
            webView.setHandler(new ClickHandler(this));
            if (this.adContent.clickUrl != null) {
                webView.enableClickRedirect();
            }
            adContainer.addView(webView);
            webView.loadDataWithBaseURL(
                this.adContent.baseUrl, this.adContent.htmlBody, "text/html", "utf-8", null);
            return webView;
        }
        return null;
    }

    /**
     * Holds the binder only weakly, so the web view keeping this handler does not keep the binder
     * alive. Messages that arrive after the binder is collected are dropped.
     */
    static final class ClickHandler extends Handler {
        private final WeakReference<NativeAdViewBinder> ownerRef;
        ClickHandler(NativeAdViewBinder adViewBinder) {
            ownerRef = new WeakReference<>(adViewBinder);
        }

        @Override
        public void handleMessage(Message msg) {
            NativeAdViewBinder adViewBinder = ownerRef.get();
            if (adViewBinder == null) {
                return;
            }
            if (msg == null) {
                return;
            }
            // Message 1 runs the full path with ping and the ad's own clickUrl. Message 9 passes
            // msg.obj as the URL straight to handleClick, which skips the ping. Any other value is
            // ignored.
            switch (msg.what) {
                case 1:
                    adViewBinder.onAdClicked();
                    break;

                case 9:
                    adViewBinder.handleClick(((String) msg.obj));
                    break;

                default:
                    break;
            }
        }
    }

    final class ClickTouchListener implements View.OnTouchListener {
        private GestureDetector gestureDetector;

        public ClickTouchListener(View v) {
            // When onTouch returns false, the view's own touch handling runs. A clickable view
            // consumes the down event there, so the later up event that completes the single tap
            // is delivered to this listener.
            if (!v.isClickable()) {
                v.setClickable(true);
            }
            gestureDetector = new GestureDetector(v.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true consumes the tap, so any click listener on the same view does
                    // not also fire for it.
                    onAdClicked();
                    return true;
                }
            });
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    }
}
