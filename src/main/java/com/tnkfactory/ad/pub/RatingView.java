package com.tnkfactory.ad.pub;

import android.content.Context;
import android.widget.RatingBar;

/**
 * The ad's store rating as stars.
 */
final class RatingView extends RatingBar {
    RatingView(Context context) {
        super(context, null, android.R.attr.ratingBarStyleSmall);
        setIsIndicator(true);
        setNumStars(5);
        setStepSize(0.1f);
    }
}
