package com.tnkfactory.ad;

import android.content.Context;

/**
 * An ad that an app loads by placement id: the banner and feed views and the native ad item.
 */
public interface AdItem {
    /**
     * Clicks use this context to send their request.
     */
    Context getContext();
}
