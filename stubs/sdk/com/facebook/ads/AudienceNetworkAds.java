// Stand-in for Facebook Audience Network's AudienceNetworkAds (com.facebook.ads): start-up succeeds at once.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private static boolean initialized;

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public static class InitResult {
        public String getMessage() {
            return "initialized";
        }
    }

    public static class InitSettingsBuilder {
        private InitListener listener;

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Calls the listener at once on this thread and always succeeds, whereas Audience Network
         * initializes asynchronously.
         */
        public void initialize() {
            initialized = true;
            listener.onInitialized(new InitResult());
        }
    }
}
