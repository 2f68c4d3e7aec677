package lib.page.core.settings;

import android.content.Context;

import lib.page.core.BaseApplication2;

/**
 * Flags of the app kept in the "AppSettings" preferences.
 */
public final class AppSettings {

    private static final AppSettings instance = new AppSettings();

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        return instance;
    }

    public void putBoolean(String key, boolean value) {
        // apply returns before the disk write ends, but reads of these preferences in this process
        // see the value at once.
        BaseApplication2.getAppContext().getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
                .edit().putBoolean(key, value).apply();
    }
}
