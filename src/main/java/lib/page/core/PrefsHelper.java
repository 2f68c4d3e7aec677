/*
 * Static int getters and setters on the default shared preferences. The context comes from
 * BaseApplication2, so they work only after that application's onCreate has run.
 */
package lib.page.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsHelper {


    public static int getInt(String key, int defaultValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(BaseApplication2.getAppContext());
        return pref.getInt(key, defaultValue);
    }



    public static void setInt(String key, int value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(BaseApplication2.getAppContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value).apply();
        editor.commit();
    }

}
