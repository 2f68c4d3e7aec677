/*
 * Starts the Audience Network SDK only when it does not already report itself initialized, and
 * registers an instance of this class as the listener that logs the SDK's result message at debug
 * level.
 */
package lib.page.core.ads;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

import lib.page.core.log.AppLog;

public class AudienceNetworkInitializer implements AudienceNetworkAds.InitListener {

    public static void initialize(Context context) {

        if (!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds
                    .buildInitSettings(context)
                    .withInitListener(new AudienceNetworkInitializer())
                    .initialize();
        }
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
        AppLog.logDebug(result.getMessage());
    }
}
