package com.rentanix.adlib.image.core;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class DisplayOptions {

    final DisplayImageOptions options;

    private DisplayOptions(DisplayImageOptions options) {
        this.options = options;
    }

    public static class Builder {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        public Builder setCacheOnDisk(boolean cache) {
            builder.cacheOnDisk(cache);
            return this;
        }

        public Builder setCacheInMemory(boolean cache) {
            builder.cacheInMemory(cache);
            return this;
        }

        public DisplayOptions build() {
            return new DisplayOptions(builder.build());
        }
    }
}
