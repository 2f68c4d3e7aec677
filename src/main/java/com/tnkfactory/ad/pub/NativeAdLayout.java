package com.tnkfactory.ad.pub;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Names the app's own views that a native ad fills: set an id and its has-flag for each view
 * the layout holds. The ad's banner goes into the container view; the clickable views open the
 * ad.
 */
public class NativeAdLayout {
    public boolean enabled = true;
    public boolean hasTitle, hasBody, hasCta, hasIcon, hasSummary, hasMainImage, hasAdvertiser, hasCover, hasBackground, hasRating;
    public int titleId, bodyId, ctaId, iconId, summaryId, mainImageId, advertiserId, coverId, backgroundId, ratingId;
    public int containerId;
    public int[] clickableIds = new int[0];

    /**
     * A light background whose tint deepens with the rating (0 to 5).
     */
    public Drawable createBackground(float rating) {
        int alpha = (int) (Math.min(Math.max(rating, 0f), 5f) / 5f * 64);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(alpha, 255, 160, 0));
        return background;
    }
}
