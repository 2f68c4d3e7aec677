package com.tnkfactory.ad.pub;

import android.graphics.Bitmap;

/**
 * One image of an ad, with its pressed form when it has one.
 */
final class AdImage {
    /**
     * pressed is null when the server sent a plain URL or no pressed URL.
     */
    Bitmap normal;
    Bitmap pressed;
}
