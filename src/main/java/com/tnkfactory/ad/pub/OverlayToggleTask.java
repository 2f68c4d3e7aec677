package com.tnkfactory.ad.pub;

/**
 * Runnable posted by scheduleActions; when run, it toggles the overlay view whose key the slot
 * names.
 */
final class OverlayToggleTask implements Runnable {

    final AdOverlayLayout overlay;
    final AdSlot2 slot;

    OverlayToggleTask(AdOverlayLayout overlay, AdSlot2 slot) {
        this.overlay = overlay;
        this.slot = slot;
    }

    @Override
    public void run() {
        overlay.toggleView(slot.viewKey);
    }
}
