// Stand-in for Pangle's TTAdConfig (com.bytedance.sdk.openadsdk).
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    public static class Builder {
        /**
         * App id and name are ignored here; Pangle's builder keeps them.
         */
        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
