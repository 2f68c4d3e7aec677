/*
 * Holds one shared instance. init caches AdManager's storage path, and getStoragePath returns null
 * until init has run. Codes "7", "711" and "-1" map to AdlibAdBanner's class name; display names
 * give "HOUSE" for "711", "ADLIBr" for "7" and "-1", and any other code as it is, for example "3"
 * stays "3". readFile returns a whole file as UTF-8 text and throws on any error. writeFile
 * creates the parent folders and quietly skips the write when something fails.
 */
package com.rentanix.adlib;

import android.content.Context;

import com.rentanix.adlib.config.AdManager;
import com.rentanix.adlib.platform.banner.AdlibAdBanner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Maps platform codes to the classes that show them, and keeps the SDK's storage folder. Only
 * the SDK's own banner ("7", house "711", empty "-1") is in this build; other codes give "".
 */
public class PlatformRegistry {

    private static PlatformRegistry instance = null;
    private String storagePath = null;

    public static PlatformRegistry getInstance() {
        if (instance == null) {
            instance = new PlatformRegistry();
        }
        return instance;
    }

    public void init(Context context) {
        storagePath = AdManager.getInstance().getStoragePath(context);
    }

    public String getClassName(String platformCode) {
        // A null code throws NullPointerException.
        if (platformCode.equals("7") || platformCode.equals("711") || platformCode.equals("-1")) {
            return AdlibAdBanner.class.getName();
        }
        return "";
    }

    public String getPlatformName(String platformCode) {
        if (platformCode.equals("711")) return "HOUSE";
        if (platformCode.equals("7") || platformCode.equals("-1")) return "ADLIBr";
        return platformCode;
    }

    public String getStoragePath() {
        return storagePath;
    }

    public String readFile(String path) throws Exception {
        // Reads the whole file into memory at once.
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    public void writeFile(String path, String data) {
        try {
            // For a path with no parent folder, getParentFile returns null; the exception is
            // caught and nothing is written.
            new File(path).getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(path);
            out.write(data.getBytes("UTF-8"));
            out.close();
        } catch (Exception ignored) {
        }
    }
}
