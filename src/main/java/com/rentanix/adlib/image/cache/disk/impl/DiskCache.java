package com.rentanix.adlib.image.cache.disk.impl;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;

import java.io.File;

public class DiskCache extends UnlimitedDiskCache {

    public DiskCache(File cacheDir) {
        super(cacheDir);
    }
}
