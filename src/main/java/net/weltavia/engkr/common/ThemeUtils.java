package net.weltavia.engkr.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Random;

import lib.page.core.util.SystemUtils;

import net.weltavia.engkr.R;

public class ThemeUtils {


    public static final String SETTING_MAIN_THEME = "setting_main_theme";
    public static final String SETTING_DEFAULT_THEME = "AppTheme.Main";

    /**
     * main theme 리소스 ID 얻기. 단, argument null 이면 안됨
     *
     * @param theme   style name
     */
    public static int getThemeResId(Context context, @NonNull String theme) {
        // A style name that cannot be found falls back to AppTheme.Main.
        return SystemUtils.getResourceId(context, "style", theme, R.style.AppTheme_Main);
    }

    /**
     * 설정된 main theme 이름 반환. random 이면 theme 목록에서 하나를 고른다.
     */
    public static String getMainTheme(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Without a saved value the default theme name is returned, and "random" is never
        // returned.
        String theme = prefs.getString(SETTING_MAIN_THEME, SETTING_DEFAULT_THEME);

        // check random
        if (TextUtils.equals("random", theme)) {
            String[] array = context.getResources().getStringArray(R.array.setting_main_theme_values);
            int max = array.length - 1;
            // nextInt(max) returns 0 to length-2, so the last entry is never picked; with 3 values
            // only indexes 0 and 1 come out. An array with one entry makes max 0, and nextInt then
            // throws.
            int rand = new Random().nextInt(max);
            theme = array[rand];
        }
        return theme;
    }
}
