/*
 * Holds what the public ad types share and turns events into calls on the app's AdListener, each
 * skipped while no listener is set. A click first sends a CLICK ActionRequest for the loaded ad,
 * then tells the listener. viewListener() routes a template view's callbacks onto the same paths.
 * Subclasses supply load() and, where they need them, measure() and bindTo().
 */
package com.tnkfactory.ad.pub;

import android.content.Context;
import android.view.ViewGroup;

import com.tnkfactory.ad.AdError;
import com.tnkfactory.ad.AdItem;
import com.tnkfactory.ad.AdListener;
import com.tnkfactory.ad.FeedAdView;
import com.tnkfactory.ad.pub.request.ActionRequest;

import java.util.UUID;

/**
 * What the public ad classes share: the placement id, the load state, the loaded ad and the
 * app's listener, which hears of each step.
 */
public abstract class BaseAdController {
    public AdListener listener;
    final String placementId;
    /**
     * A fresh random id for each controller instance.
     */
    final String sessionId = UUID.randomUUID().toString();
    int loadState = 0;
    int state = 0;
    AdContent content;
    AdContent adContent;

    BaseAdController(String placementId) {
        this.placementId = placementId;
    }

    public abstract void load(Context context);

    public int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default gives no size; a controller that sizes a view must override it.
        return null;
    }

    public void bindTo(ViewGroup viewGroup, NativeAdLayout layout) {
    }

    final boolean hasPlacementId() {
        return !AdLinkUtils.isEmpty(placementId);
    }

    final void notifyFailed(AdItem item, AdError error) {
        if (listener != null) {
            listener.onError(item, error);
        }
    }

    final void notifyFailure(FeedAdView view, AdError error) {
        notifyFailed(view, error);
    }

    final void notifyLoaded(AdItem item) {
        if (listener != null) {
            listener.onLoad(item);
        }
    }

    final void showAd(AdItem item) {
        notifyLoaded(item);
    }

    final void reportImpression(AdItem item) {
        if (listener != null) {
            listener.onShow(item);
        }
    }

    final void reportClick(AdItem item) {
        // adContent wins when both are set, and the CLICK request is sent even with no listener.
        AdContent ad = adContent != null ? adContent : content;
        new ActionRequest(item.getContext(), ad).send(ActionRequest.CLICK, null, null);
        if (listener != null) {
            listener.onClick(item);
        }
    }

    /**
     * Hands a template view's events on to the app's listener.
     */
    final ViewListener viewListener(final AdItem item) {
        return new ViewListener() {
            @Override
            public void onVerified(int errorCode) {
            }

            @Override
            public void onClicked() {
                reportClick(item);
            }

            // Each event value is passed as the close type, so 3 reaches the app as onClose(item,
            // 3), which AdListener names CLOSE_TIMEOUT.
            @Override
            public void onEvent(int event) {
                if (listener != null) {
                    listener.onClose(item, event);
                }
            }

            @Override
            public void onImpression() {
                reportImpression(item);
            }
        };
    }
}
