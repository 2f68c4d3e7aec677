/*
 * Banner ad layout sized from the campaign's width and height. create builds it, shows it at once
 * when displayType is 4, and returns null if construction throws.
 */
package com.tnkfactory.ad.pub;

import android.content.Context;

/**
 * 배너 광고 뷰
 */
final class BannerAdView2 extends AdLayout {

    /**
     * 생성자
     */
    private BannerAdView2(Context context, AdContent campaign) {
        super(context, campaign.width, campaign.height, campaign, false);
    }

    /**
     * 배너 광고 뷰를 생성
     */
    public static BannerAdView2 create(Context activity, AdContent campaign) {
        // Any exception in construction or show() is printed and turned into a null return, so
        // callers must check for null.
        try {
            BannerAdView2 adView = new BannerAdView2(activity, campaign);

            if (campaign.displayType == 4) {
                adView.show();
            }

            return adView;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 닫기
     */
    @Override
    public void close(int closeType, boolean isUserClose) {
    }
}
