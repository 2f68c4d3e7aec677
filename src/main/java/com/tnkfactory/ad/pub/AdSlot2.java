package com.tnkfactory.ad.pub;

/**
 * A view that toggles by itself some time after the ad is shown.
 */
final class AdSlot2 {
    final String viewKey;
    final long delay;

    AdSlot2(String viewKey, long delay) {
        this.viewKey = viewKey;
        this.delay = delay;
    }
}
