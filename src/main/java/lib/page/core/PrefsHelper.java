package lib.page.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsHelper {


    /**
     * Read once, when the class is first loaded; if that happens before BaseApplication2.onCreate,
     * the context stays null.
     */
    private static Context appContext = BaseApplication2.getAppContext();


    public static int getInt2(String key, int defaultValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appContext);
        return pref.getInt(key, defaultValue);
    }



    public static void setInt(String key, int value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = pref.edit();
        // apply already writes asynchronously; the following commit writes the same editor again
        // synchronously.
        editor.putInt(key, value).apply();
        editor.commit();
    }

}
