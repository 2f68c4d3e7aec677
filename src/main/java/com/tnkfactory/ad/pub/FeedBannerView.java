/*
 * Feed banner controller that requests a banner ad for its placement and places a BannerAdView2
 * centered in the FeedAdView. loadState guards loading: 0 allows a load, 1 marks a request in
 * flight, and 2 marks a loaded ad. Failures reset it to 0. measure sizes the banner to a fixed
 * 3.2:1 width-to-height ratio and stores the result in targetWidth and targetHeight, which the
 * posted view-building step reads.
 */
package com.tnkfactory.ad.pub;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.tnkfactory.ad.AdError;
import com.tnkfactory.ad.AdItem;
import com.tnkfactory.ad.FeedAdView;
import com.tnkfactory.ad.Logger;
import com.tnkfactory.ad.pub.request.AdFetchCallback;
import com.tnkfactory.ad.pub.request.BannerPageLoader;

/**
 * 피드 광고
 */
public final class FeedBannerView extends BaseAdController {

    FeedAdView feedView;

    private int screenWidth;                    // 디바이스의 가로 크기
    private int screenHeight;                   // 디바이스의 세로 크기

    float targetWidth;                    // 측정된 가로 크기
    float targetHeight;                   // 측정된 세로 크기
    /**
     * 90 dp in pixels; a banner shorter than this is refused with a failure instead of being
     * shown.
     */
    int minHeight;

    /**
     * 생성자
     */
    public FeedBannerView(AdItem proxy, String key) {
        super(key);
        feedView = (FeedAdView) proxy;
        Context context = feedView.getContext();

        DisplayInfo.DisplaySize size = DisplayInfo.get(context);
        screenWidth = size.width;
        screenHeight = size.height;
        targetWidth = screenWidth;
        // Default size before measure runs. For example, a screen 1080 wide gives 1080 / 3.2 =
        // 337.5.
        targetHeight = targetWidth / 3.2F;
        minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, feedView.getResources().getDisplayMetrics());
    }

    /**
     * 배너 광고 로드하기
     */
    @Override
    public void load(Context context) {
        if (!hasPlacementId()) {
            notifyFailure(feedView, AdError.FAIL_NO_PLACEMENT_ID);
            return;
        }
        // Any state other than 0 reports a duplicate load, including after a successful load,
        // because state 2 is never reset here.
        if (loadState != 0) {
            notifyFailure(feedView, AdError.FAIL_DUP_LOAD);  // 중복 호출
            return;
        }
        loadState = 1;

        //
        // 광고 내용 로드
        //
        BannerPageLoader loader = new BannerPageLoader(context);
        loader.loadPage(placementId, 5, new AdFetchCallback() {
            @Override
            public void onSuccess(Object ad) {
                content = (AdContent) ad;

                // A missing or failed response resets the state to 0 so a retry is allowed.
                if (content == null || content.failed) {
                    loadState = 0;
                    AdError errorCode = content == null ?
                            AdError.FAIL_NO_AD :
                            content.toAdError();    // 광고 응답에 포함된 오류
                    notifyFailure(feedView, errorCode);
                    return;
                }
                loadState = 2;
                showAd(feedView);

                // Posted to the view's queue so the build uses the targetWidth and targetHeight
                // values current when it runs.
                feedView.post(new Runnable() {
                    @Override
                    public void run() {
                        Context context = feedView.getContext();

                        content.width = (int) targetWidth;
                        content.height = (int) targetHeight;
                        BannerAdView2 adView;
                        // For example, a 337 px height with a 90 dp minimum of 270 px at density 3
                        // passes, while 200 px fails.
                        if (targetHeight < minHeight) {
                            notifyFailure(feedView, AdError.FAIL_BANNER_HEIGHT_100DP);
                            adView = null;
                        } else {
                            adView = BannerAdView2.create(context, content);
                            // A null view (creation threw) or a view not marked ready is reported
                            // as a frame failure and not added.
                            if (adView == null || !adView.ready) {
                                notifyFailure(feedView, AdError.FAIL_AD_FRAME);
                                adView = null;
                            } else {
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) targetWidth, (int) targetHeight);
                                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                                adView.setLayoutParams(params);
                                adView.setListener(viewListener(feedView));
                            }
                        }
                        if (adView != null) {
                            feedView.addView(adView);
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                loadState = 0;
                Logger.e("error #2102 : " + e.toString());
                notifyFailure(feedView, AdError.FAIL_SYSTEM);  // 시스템 오류 (광고 요청 중 오류가 발생함)
            }
        });
    }

    @Override
    public int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
        // Get the width based on the measure spec
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        // The two conditions reduce to mode UNSPECIFIED: only then is the screen width used;
        // AT_MOST and EXACTLY use the given size.
        targetWidth = (widthMode != View.MeasureSpec.AT_MOST) && (widthMode == View.MeasureSpec.UNSPECIFIED) ? screenWidth : widthSize;
        float width = targetWidth;

        // Get the height based on measure spec
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // 왜 모드가 0x80000000 을 체크하지?
        targetHeight = (heightMode != View.MeasureSpec.AT_MOST) && (heightMode == View.MeasureSpec.UNSPECIFIED) ? screenHeight : heightSize;
        float height = targetHeight;

        // For example, width 1080 and height 200 give ratio 5.4. That is above 3.2, so targetWidth
        // becomes 640 while the returned size stays 1080 by 200.
        double ratio = targetWidth / targetHeight;
        if (ratio > 3.2F) {
            targetWidth = 3.2F * height;
        } else {
            // For example, width 1080 and height 600 give a targetHeight of 337.5. An AT_MOST
            // height returns 337, while an EXACTLY height keeps the returned height at 600.
            targetHeight = targetWidth / 3.2F;

            if (heightMode != View.MeasureSpec.EXACTLY) {
                height = targetHeight;
            }
        }

        return new int[] {(int)width, (int)height};
    }
}
