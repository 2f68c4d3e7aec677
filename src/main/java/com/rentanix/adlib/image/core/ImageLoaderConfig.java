package com.rentanix.adlib.image.core;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderConfig {

    final ImageLoaderConfiguration configuration;

    private ImageLoaderConfig(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public static class Builder {
        private final ImageLoaderConfiguration.Builder builder;

        public Builder(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        public Builder setDisplayOptions(DisplayOptions options) {
            builder.defaultDisplayImageOptions(options.options);
            return this;
        }

        public Builder setDiskCache(com.nostra13.universalimageloader.cache.disc.DiskCache diskCache) {
            builder.diskCache(diskCache);
            return this;
        }

        public ImageLoaderConfig build() {
            return new ImageLoaderConfig(builder.build());
        }
    }
}
