package com.rentanix.adlib.image.core.listener;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public interface ImageLoadListener extends ImageLoadingListener {
}
