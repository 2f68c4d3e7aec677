package lib.page.core.settings;

import android.content.Context;
import android.content.SharedPreferences;

import lib.page.core.BaseApplication2;

/**
 * Flags of the app kept in the "AppSettings" preferences.
 */
public final class AppSettings {

    private static AppSettings instance;

    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        prefs = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
    }

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings(BaseApplication2.getAppContext());
        }
        return instance;
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
