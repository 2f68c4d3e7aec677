package com.rentanix.adlib.image.core;

/**
 * The SDK's image loader: Universal Image Loader under the SDK's names.
 */
public class ImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {

    private static ImageLoader instance = null;

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public boolean isInitialized() {
        return isInited();
    }

    public void init(ImageLoaderConfig config) {
        init(config.configuration);
    }
}
