package com.rentanix.adlib.image.utils;

import android.content.Context;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class CacheDirs {

    public static File getCacheDir(Context context) {
        return StorageUtils.getCacheDirectory(context);
    }
}
