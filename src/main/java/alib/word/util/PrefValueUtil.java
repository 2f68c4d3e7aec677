/*
 * Reads and resets integer settings stored as strings, falling back to defaults held in string
 * resources.
 */
package alib.word.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.StringRes;

/**
 * Number settings kept as strings, with their defaults in resources.
 */
public final class PrefValueUtil {

    private PrefValueUtil() {
    }

    public static void applyDefault(Context context, SharedPreferences prefs, String key, @StringRes int defaultValue) {
        // Overwrites any stored value with the default, and apply writes it in the background.
        prefs.edit().putString(key, context.getString(defaultValue)).apply();
    }

    public static int getPrefValue(Context context, SharedPreferences prefs, String key, @StringRes int defaultValue) {
        // The default is used only when the key is absent; stored text that is not an integer,
        // such as "12.5", makes parseInt throw NumberFormatException.
        return Integer.parseInt(prefs.getString(key, context.getString(defaultValue)));
    }
}
