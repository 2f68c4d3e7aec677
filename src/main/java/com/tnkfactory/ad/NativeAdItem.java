/*
 * Keeps the context for getContext() and load(), and hands the listener, the load and the binding
 * to one NativeAdViewBinder created with this item and the placement id.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.tnkfactory.ad.pub.NativeAdLayout;
import com.tnkfactory.ad.pub.NativeAdViewBinder;

/**
 * A native ad: load() fetches it, bind() fills the app's own views named in a NativeAdLayout.
 */
public class NativeAdItem implements AdItem {
    private final Context context;
    private final NativeAdViewBinder binder;

    public NativeAdItem(Context context, String placementId) {
        this.context = context;
        binder = new NativeAdViewBinder(this, placementId);
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * The listener is stored straight on the binder, so a later call replaces it.
     */
    public void setListener(AdListener listener) {
        binder.listener = listener;
    }

    public void load() {
        binder.load(context);
    }

    public void bind(ViewGroup viewGroup, NativeAdLayout layout) {
        binder.bindTo(viewGroup, layout);
    }
}
